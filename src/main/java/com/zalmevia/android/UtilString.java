/*
 * Single static helper for callers that need a non-null string.
 */
package com.zalmevia.android;

public class UtilString {

	// Devuelve la cadena vacía en lugar de null
	public static String noNull(String texto) {
		return texto == null ? "" : texto;
	}
}
