package com.zalmevia.android;

/**
 * Datos del listado de GASTRONOMÍA
 */
public class TurismoGastronomiaVO {
	/**
	 * The list fills these fields directly. codigo also names the image file under "Gastronomia/".
	 */
	String codigo;
	String nombre;
	String descripcion;
}
