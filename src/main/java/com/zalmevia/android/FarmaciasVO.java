/*
 * Holds one pharmacy row from the XML, plus its list group tipo.
 */
package com.zalmevia.android;

public class FarmaciasVO {
    long    id;
    String  nombre;
    String  direccion;
    String  telefono;
    String  callejero;
    String  tipo;
}
