/*
 * Holds, for the whole process, whether images should be downloaded; ConfiguracionForm sets it
 * when saving.
 */
package com.zalmevia.android;

public class ConfiguracionVO {
	public static boolean mostrarImagenes;
}
