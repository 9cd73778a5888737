/*
 * String value written quoted and escaped through Storager.JSONify; a null string becomes bare
 * null.
 */
package com.pridemex.slingswap;

class StoragerString implements StoragerItem {
	public StoragerString(String v) {
		value = v;
	}
	String value = "";
	@Override
	public String Retrieve() {
		return value == null ? "null" : "\"" + Storager.JSONify(value) + "\"";
	}
}
