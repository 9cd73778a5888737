/*
 * Integer value written as plain decimal digits, for example -42.
 */
package com.pridemex.slingswap;

class StoragerInt implements StoragerItem {
	public StoragerInt(int v) {
		value = v;
	}
	int value = 0;
	@Override
	public String Retrieve() {
		return String.valueOf(value);
	}
}
