/*
 * Package-visible fields of one parsed aparcamiento element.
 */
package com.zalmevia.android;

public class AparcamientosVO {
	long id;
	String nombre;
	String situacion;
	String plazas;
	String horario;
	String callejero;
}
