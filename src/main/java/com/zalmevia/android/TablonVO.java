/*
 * One board entry; dates hold yyyyMMdd text, or empty when absent.
 */
package com.zalmevia.android;

public class TablonVO {
	long id;
	String titular;		
	String resumen;
	String texto;
	String fechaDesde;
	String fechaHasta;
}
