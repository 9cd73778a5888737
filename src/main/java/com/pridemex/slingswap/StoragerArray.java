/*
 * Serializes the items as a JSON array by joining each element's own Retrieve output with commas;
 * an empty array gives [].
 */
package com.pridemex.slingswap;

class StoragerArray implements StoragerItem {
	StoragerItem[] value;
	public StoragerArray(StoragerItem[] v) {
		value = v;
	}
	@Override
	public String Retrieve() {
		String array = "[";
		boolean first = true;
		for(StoragerItem item : value) {
			if(!first)
				array += ",";
			array += item.Retrieve();
			first = false;
		}
		array += "]";
		return array;
	}
}
