/*
 * Subline record linked to its line through codLinea.
 */
package com.zalmevia.android;

public class AutobusesSublineasVO {
	long codSublinea;
	long codLinea;
	String nombre;	
}
