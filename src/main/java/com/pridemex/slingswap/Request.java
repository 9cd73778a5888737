/*
 * Holds one parsed HTTP request; the parser stores header, query and form keys lowercased, and
 * maps query and form keys to every value given.
 */
package com.pridemex.slingswap;

import java.util.HashMap;
import java.util.List;

class Request {
  public String Method;
  public HashMap<String, String> Headers = new HashMap<String, String>();
  public HashMap<String, List<String>> Query = new HashMap<String, List<String>>();
  public HashMap<String, List<String>> FormData = new HashMap<String, List<String>>();
  public String Path = "";
  public String RawBody = "";
}
