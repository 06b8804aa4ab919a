/*
 * Row of the line list: a category header (tipo "C") or a line (tipo "L").
 */
package com.zalmevia.android;

public class AutobusesCategoriasLineasVO {
	long codLinea;
	long codCategoria;
	long numSublineas;
	String nombre;	
	String tipo;
}
