/*
 * Read-only view of a parsed request for hooks; each lookup lowercases the key to match how the
 * parser stores header, query and form keys.
 */
package com.pridemex.slingswap;

import java.util.List;

public class SlingRequest {
  private Request Request;
  public SlingRequest(Request req) {
    Request = req;
  }
  public String Header(String key) {
    return Request.Headers.get(key.toLowerCase());
  }
  /**
   * Returns the first value, or null when the key is absent; a key sent without a value also
   * yields null, since a null is stored for it.
   */
  public String Query(String key) {
    List<String> all = QueryAll(key);
    if(all == null || all.size() < 1) {
      return null;
    }
    return all.get(0);
  }
  public List<String> QueryAll(String key) {
    return Request.Query.get(key.toLowerCase());
  }
  public String Body(String key) {
    List<String> all = BodyAll(key);
    if(all == null || all.size() < 1) {
      return null;
    }
    return all.get(0);
  }
  public List<String> BodyAll(String key) {
    return Request.FormData.get(key.toLowerCase());
  }
}
