/*
 * Holds one list row: the fecha and numero texts taken from a sorteo_dia element.
 */
package com.zalmevia.android;

public class CasaNinoVO {
	String fecha;
	String numero;
}
