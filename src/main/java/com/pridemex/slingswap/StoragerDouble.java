/*
 * Double value written with String.valueOf, so 2 appears as 2.0.
 */
package com.pridemex.slingswap;

class StoragerDouble implements StoragerItem {
	public StoragerDouble(double v) {
		value = v;
	}
	double value = 0;
	@Override
	public String Retrieve() {
		return String.valueOf(value);
	}
}
