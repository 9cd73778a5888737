/*
 * Boolean value that serializes as the JSON literal true or false.
 */
package com.pridemex.slingswap;

class StoragerBoolean implements StoragerItem {
	public StoragerBoolean(boolean v) {
		value = v;
	}
	boolean value = false;
	@Override
	public String Retrieve() {
		return String.valueOf(value);
	}
}
