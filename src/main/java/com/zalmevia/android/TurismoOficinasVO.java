/*
 * One tourist office as read from OficinasTurismo.xml by TurismoOficinasLista.
 */
package com.zalmevia.android;

public class TurismoOficinasVO {
      String nombre;
      String descripcion;
      String codigo;
      String callejero;

}
