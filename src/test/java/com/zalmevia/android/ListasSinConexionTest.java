/*
 * Opens four list screens once while servir(null) makes requests fail, then reopens each against
 * stubs/datos and waits for its list to fill. The static record caches are nulled first, so every
 * screen starts with nothing cached.
 */
package com.zalmevia.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Una lista abierta con el servidor caído queda vacía en su caché; al volver el servidor, la
 * descarga automática debe mostrarse en lugar de esa caché vacía.
 */
public class ListasSinConexionTest extends PruebaApp {

	@Test
	public void trasUnaDescargaFallidaLaListaMuestraLaSiguienteDescarga() throws Exception {
		// These are static, so values left by other tests would let a screen skip the failed first
		// load.
		TurismoDondeComerLista.aRegistrosCiudad = null;
		TurismoDondeDormirLista.aRegistrosCiudad = null;
		CursosLista.aRegistrosTodos = null;
		AutobusesCategoriasLineasLista.aRegistrosPrincipal = null;
		Intent[] intents = {
				new Intent(RuntimeEnvironment.getApplication(), TurismoDondeComerLista.class).putExtra("localizacion", "Ciudad"),
				new Intent(RuntimeEnvironment.getApplication(), TurismoDondeDormirLista.class).putExtra("localizacion", "Ciudad"),
				new Intent(RuntimeEnvironment.getApplication(), CursosLista.class).putExtra("categoria", "En Curso"),
				new Intent(RuntimeEnvironment.getApplication(), AutobusesCategoriasLineasLista.class) };
		int[] listas = { R.id.lv_donde_comer, R.id.lv_donde_dormir, R.id.lv_cursos, R.id.lv_categorias_lineas };
		for (int i = 0; i < intents.length; i++) {
			Class<? extends Activity> pantalla = Class.forName(intents[i].getComponent().getClassName()).asSubclass(Activity.class);
			servir(null);
			abrir(pantalla, intents[i]);
			servir(new File("stubs/datos"));
			// Blanking the remembered version makes the second open download again instead of
			// trusting the empty cache left by the failed load.
			ActivityGeneral.ultimaVersionDisponible = "";
			ListView lista = (ListView) abrir(pantalla, intents[i]).findViewById(listas[i]);
			esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		}
	}
}
