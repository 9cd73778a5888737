/*
 * Builds a JSON object from typed key/value pairs. Each Add overload wraps its value in a
 * StoragerItem, including nested Storager objects and arrays, and GenerateString joins the items'
 * own serializations into one object string. Adding an existing key replaces its value. Keys come
 * out in HashMap iteration order, not insertion order.
 */
package com.pridemex.slingswap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Storager {
	
	public HashMap<String, StoragerItem> Items = new HashMap<String, StoragerItem>();
	
	public void Add(String key, String value) {
		Items.put(key, new StoragerString(value));
	}
	public void Add(String key, int value) {
		Items.put(key, new StoragerInt(value));
	}
	public void Add(String key, float value) {
		Items.put(key, new StoragerFloat(value));
	}
	public void Add(String key, double value) {
		Items.put(key, new StoragerDouble(value));
	}
	public void Add(String key, boolean value) {
		Items.put(key, new StoragerBoolean(value));
	}
	public void Add(String key, Storager value) {
		Items.put(key, new StoragerChild(value));
	}
	
	/**
	 * Each array becomes a StoragerArray of per-element items; a null element in a String array
	 * serializes as JSON null.
	 */
	public void Add(String key, String[] value) {
		ArrayList<StoragerString> elements = new ArrayList<StoragerString>();
		for(String el: value)
			elements.add(new StoragerString(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	public void Add(String key, int[] value) {
		ArrayList<StoragerInt> elements = new ArrayList<StoragerInt>();
		for(int el: value)
			elements.add(new StoragerInt(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	public void Add(String key, float[] value) {
		ArrayList<StoragerFloat> elements = new ArrayList<StoragerFloat>();
		for(float el: value)
			elements.add(new StoragerFloat(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	public void Add(String key, double[] value) {
		ArrayList<StoragerDouble> elements = new ArrayList<StoragerDouble>();
		for(double el: value)
			elements.add(new StoragerDouble(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	public void Add(String key, boolean[] value) {
		ArrayList<StoragerBoolean> elements = new ArrayList<StoragerBoolean>();
		for(boolean el: value)
			elements.add(new StoragerBoolean(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	public void Add(String key, Storager[] value) {
		ArrayList<StoragerChild> elements = new ArrayList<StoragerChild>();
		for(Storager el: value)
			elements.add(new StoragerChild(el));
		Items.put(key, new StoragerArray(elements.toArray(new StoragerItem[0])));
	}
	
	protected String GenerateString() {
		// Example: items a=1 and b="x" give {"a":1,"b":"x"}, in whatever order the map yields
		// them; an empty map gives {}.
		String result = "{";
		boolean first = true;
		Iterator<Map.Entry<String, StoragerItem>> it = Items.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, StoragerItem> pair = it.next();
			String key = pair.getKey();
			StoragerItem val = pair.getValue();
			if(!first)
				result += ",";
			first = false;
			result += "\"" + JSONify(key) + "\":" + val.Retrieve();
		}
		result += "}";
		return result;
	}
	
	/**
	 * Backslashes are doubled first and only then are quotes escaped, so the backslash added
	 * before a quote is not doubled again; for example a"b becomes a\"b.
	 */
	protected static String JSONify(String input) {
    return input.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
	}
}
