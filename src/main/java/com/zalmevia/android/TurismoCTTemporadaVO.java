package com.zalmevia.android;

/**
 * One season event as read from the XML, where the id is always ≥ 0.
 */
public class TurismoCTTemporadaVO {

    /** El id del registro */
    long id;

    /** El nombre del registro */
    String nombre;

    /** El tipo de Registro */
    String tipo;

    /** La fecha desde */
    String fechaDesde;

    /** La fecha hasta */
    String fechaHasta;

    /** La descripción del registro */
    String descripcion;
}
