/*
 * Route record; parsing fills only codLinea, codSublinea and observaciones.
 */
package com.zalmevia.android;

public class AutobusesRecorridosVO {
	long codRecorrido;
	long codLinea;
	long codSublinea;
	long codCategoria;
	
	String observaciones;
}
