/*
 * Holds one wifi record's fields, filled by WifiLista and shown by WifiDetalle.
 */
package com.zalmevia.android;

public class WifiVO {
	long id;
	String nombre;
	String direccion;
	String telefono;
	String email1;
	String email2;
	String horario;
	String callejero;

}
