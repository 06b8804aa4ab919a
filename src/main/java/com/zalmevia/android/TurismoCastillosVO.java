/*
 * One castle parsed from XML: clave, name, description, map URI.
 */
package com.zalmevia.android;

public class TurismoCastillosVO {

	String codigo;
	String nombre;
	String descripcion;
	String callejero;
	
}
