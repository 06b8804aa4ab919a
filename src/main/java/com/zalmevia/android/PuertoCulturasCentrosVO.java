/*
 * One centre record parsed from PuertoCulturas.xml; flags use "S" for yes.
 */
package com.zalmevia.android;

public class PuertoCulturasCentrosVO {
	long id;
	String centro;
	String descripcion;
	String horario;
	String tarifas;
	String callejero;
	String accesible;
	String audioguia;
}
