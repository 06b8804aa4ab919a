/*
 * Plain record for one lodging place, filled field by field by the list screen's XML loader.
 */
package com.zalmevia.android;

public class TurismoDondeDormirVO {
	long id;
	String nombre;
	String tipo;
	String localizacion;
	String localidad;
	String direccion;
	String telefono;
	String fax;
	String email;
	String web;
	String accesible;
	String tiene_q;
	String callejero;
}
