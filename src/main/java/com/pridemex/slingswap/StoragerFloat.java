/*
 * Float value written with String.valueOf, so 1.5f becomes 1.5.
 */
package com.pridemex.slingswap;

class StoragerFloat implements StoragerItem {
	public StoragerFloat(float v) {
		value = v;
	}
	float value = 0;
	@Override
	public String Retrieve() {
		return String.valueOf(value);
	}
}
