/*
 * Holder for one parsed incident, filled field by field in
 * IncidenciasTraficoLista.getListaRegistros.
 */
package com.zalmevia.android;

/**
 * One traffic incident from IncidenciasTrafico.xml. fechaIni and fechaFin are AAAAMMDD, and
 * metrosReserva is "" when the incident reserves no space.
 */
public class IncidenciasTraficoVO {
	long id;
	String lugar;
	String clase;
	String asunto;
	String fechaIni;
	String fechaFin;
	String metrosReserva;
}
