/*
 * Plain record for one course; its date fields hold yyyyMMdd strings, or "" when unassigned.
 */
package com.zalmevia.android;

public class CursosVO {
	long id;
	String nombre;
	String materia;
	String organizador;
	String fechaInicio;
	String fechaFin;
	String horario;
	String fechaInicioInscripcion;
	String fechaFinInscripcion;
	String inscripcion;
	String importe;
	String descripcion;
	String observaciones;
}
