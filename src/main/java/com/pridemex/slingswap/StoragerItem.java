/*
 * Common contract for JSON values: Retrieve returns each value's serialized JSON text.
 */
package com.pridemex.slingswap;

interface StoragerItem {
	String Retrieve();
}
