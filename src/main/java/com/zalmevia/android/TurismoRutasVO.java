/*
 * Plain holder for one route's four text fields, filled from an XML "ruta" element.
 */
package com.zalmevia.android;

public class TurismoRutasVO {
	
	   String codigo;
	   String nombre;
	   String descripcion;
	   String callejero;
}
