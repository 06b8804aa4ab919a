/*
 * Holds one news item; fecha is a yyyyMMdd date string.
 */
package com.zalmevia.android;

public class NoticiasVO {
	long id;
	String titular;
	String resumen;
	String fecha;
	String texto;
}
