/*
 * Holds one beach: its fixed data from playas.xml plus the flag fields PlayasLista merges in from
 * playasEstado.xml.
 */
package com.zalmevia.android;

public class PlayasVO {
	
	long id;
	String nombre;
	String q;
	String banderaAzul;
	String mapaGoogle;
	String puestoSalvamento;
	String dimensiones;
	String ocupacion;
	String suelo;
	String aparcamiento;
	String descripcion;
	String servicios;
	String acceso;
	String bandera;
	String fechaBandera;
	String estadoBandera;
	String observacionesBandera;

}
