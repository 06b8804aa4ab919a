/*
 * Plain holder pairing a dia string with idFarmacia and idFarmaciaRefuerzo.
 */
package com.zalmevia.android;

public class FarmaciasDiasVO {
	long idFarmacia;
	long idFarmaciaRefuerzo;
	String dia;
}
