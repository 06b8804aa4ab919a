/*
 * Holds one eating place read from XML for the list and detail screens.
 */
package com.zalmevia.android;

public class TurismoDondeComerVO {
	long 	id;
	String 	nombre;
	String  localizacion;
	String 	direccion;
	String 	localidad;
	String 	telefono;
	String 	email;
	String 	web;
	String 	tiene_q;
	String 	callejero;
}
