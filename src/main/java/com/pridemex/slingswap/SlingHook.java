/*
 * Callback registered per method and path; it fills the given response in place.
 */
package com.pridemex.slingswap;

public interface SlingHook {
  void ProcessRequest(SlingRequest req, SlingResponse res);
}
