/*
 * Response a hook fills: a status code that defaults to 200, and a JSON body generated from Data.
 */
package com.pridemex.slingswap;

public class SlingResponse {
  public int Code = 200;
  public Storager Data = new Storager();
  protected String GetResponseValue() {
    return Data.GenerateString();
  }
}
