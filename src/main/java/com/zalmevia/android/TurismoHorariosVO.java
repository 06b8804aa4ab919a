/*
 * Plain holder for one centre read from Horarios.xml by TurismoHorariosLista.
 */
package com.zalmevia.android;

public class TurismoHorariosVO {
      String clave;
      String centro;
      String descripcion;
      String foto;
      String audioguia;
      String callejero;
      
      String gratis;
      String accesible;
	
}
