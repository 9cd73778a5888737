/*
 * Lists the seven HTTP request methods a hook can be registered under.
 */
package com.pridemex.slingswap.util;

public enum RequestMethod {
	GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS
}
