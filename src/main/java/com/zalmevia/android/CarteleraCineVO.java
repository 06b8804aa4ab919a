package com.zalmevia.android;

/**
 * ValueObject de un cine de la cartelera
 *
 */
public class CarteleraCineVO {
	/**
	 * Filled from the properties of a <cine> node in CarteleraCine.xml.
	 */
	long id;
	String grupo,
				nombre,
				direccion,
				telefono,
				url;
}
