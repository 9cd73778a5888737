/*
 * Nested object value that serializes as the wrapped Storager's own JSON object.
 */
package com.pridemex.slingswap;

class StoragerChild implements StoragerItem {
	public StoragerChild(Storager v) {
		value = v;
	}
	Storager value = new Storager();
	@Override
	public String Retrieve() {
		return value.GenerateString();
	}
}
