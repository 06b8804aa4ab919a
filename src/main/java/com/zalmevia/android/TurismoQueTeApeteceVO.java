/*
 * Holds one activity parsed from a category XML file; the list screen sets each field directly.
 */
package com.zalmevia.android;

public class TurismoQueTeApeteceVO {
    long id;
    String nombre;
    String categoria;
    String direccion;
    String telefono;
    String movil;
    String fax;
    String email;
    String web;
    String descripcion;

}
