/*
 * Exercises the tourism menu, the beaches screens and the Puerto de Culturas screens under
 * Robolectric, and holds the static helpers that both tourism test classes share. The helpers
 * follow one pattern: press a view, take the intent that siguiente reports, check its target class
 * and open that activity with it, so every navigation step is asserted as well as performed. lista
 * waits until a ListView is visible and has rows, fila builds a row straight from the adapter, and
 * texto, visibilidad, html and mapa read what a view shows or where a link leads. The static
 * caches cleared by olvidarCaches are shared by every test and must be emptied before each one.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Menú Turismo, playas y Puerto de Culturas (el resto de Turismo, en TurismoListasTest). */
public class TurismoTest extends PruebaApp {

	/**
	 * Holds the altered copy of the stub data used by the last test; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void olvidarListas() {
		olvidarCaches();
	}

	static void olvidarCaches() {
		PlayasLista.aPlayas = null;
		TurismoCTTemporadaLista.aRegistros = null;
		TurismoHorariosLista.aCentros = null;
		PuertoCulturasDetalle.hmRegistros = null;
	}

	// --- ayudas que comparte TurismoListasTest ---

	/** Pulsa el botón en la pantalla y abre la actividad que arranca, que ha de ser la esperada. */
	static <T extends Activity> T pulsarYAbrir(Activity pantalla, int boton, Class<T> clase) {
		pantalla.findViewById(boton).performClick();
		Intent intent = siguiente(pantalla);
		// Compares class names, so a button that launched another screen fails here with a clear
		// message before abrir builds the wrong activity.
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return abrir(clase, intent);
	}

	/** La lista de la pantalla, cuando ya muestra registros. */
	static ListView lista(Activity pantalla, int id) {
		ListView lista = pantalla.findViewById(id);
		// Waits for all three conditions at once: an adapter, at least one row and a visible list.
		// A list that is visible but still empty while loading would otherwise pass too early.
		esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0
				&& lista.getVisibility() == View.VISIBLE);
		return lista;
	}

	static View fila(ListView lista, int posicion) {
		// Asks the adapter for a fresh view with no convertView, so the row is built from the data
		// alone and does not depend on what the ListView has laid out.
		return lista.getAdapter().getView(posicion, null, lista);
	}

	/** Pulsa la fila y abre la actividad de detalle que arranca. */
	static <T extends Activity> T abrirFila(Activity pantalla, ListView lista, int posicion, Class<T> clase) {
		// performItemClick takes the row view, its position and an id; the position is passed as
		// the id too.
		lista.performItemClick(fila(lista, posicion), posicion, posicion);
		Intent intent = siguiente(pantalla);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return abrir(clase, intent);
	}

	static String texto(View v, int id) {
		// Casts to TextView, so an id naming another kind of view throws ClassCastException, and
		// an id not found gives NullPointerException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int visibilidad(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	static String html(Activity a, int id) {
		// Returns the data of the last loadDataWithBaseURL call recorded by the WebView shadow,
		// which is the text a detail screen put there.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/** Pulsa el enlace del mapa y devuelve la dirección que abre en el navegador. */
	static String mapa(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent web = siguiente(a);
		// The link must launch ACTION_VIEW; its data string is the address that the tests compare
		// with the record's map field.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		return web.getDataString();
	}

	static String parametro(String clave) throws Exception {
		// Reads config.properties from the application files folder again on every call, so it
		// sees values the application wrote during the test.
		Properties p = new Properties();
		p.load(new FileInputStream(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication())
				+ "config.properties"));
		return p.getProperty(clave);
	}

	// --- pruebas ---

	@Test
	public void elMenuTurismoAbreSusOncePantallasYAtrasVuelveAlMenuPrincipal() {
		// botones and pantallas are parallel arrays: the button at index i must launch the screen
		// at the same index, checked by class name.
		Turismo turismo = abrir(Turismo.class);
		int[] botones = { R.id.imgBtnTurismoPlayas, R.id.imgBtnTurismoDondeComer, R.id.imgBtnTurismoDondeDormir,
				R.id.imgBtnTurismoCartagenaEnTemporada, R.id.imgBtnTurismoQueTeApetece,
				R.id.imgBtnTurismoItinerariosTuristicos, R.id.imgBtnTurismoCastillos, R.id.imgBtnTurismoGastronomia,
				R.id.imgBtnCartagenaPuertoCulturas, R.id.imgBtnTurismoOficinas, R.id.imgBtnHorarios };
		Class<?>[] pantallas = { PlayasLista.class, TurismoDondeComer.class, TurismoDondeDormir.class,
				TurismoCTTemporadaLista.class, TurismoQueTeApetece.class, TurismoRutas.class,
				TurismoCastillosLista.class, TurismoGastronomiaLista.class, PuertoCulturasPrincipal.class,
				TurismoOficinasLista.class, TurismoHorariosLista.class };
		for (int i = 0; i < botones.length; i++) {
			turismo.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), siguiente(turismo).getComponent().getClassName());
		}
		// sin playas cargadas avisa de la espera
		assertEquals("Espere un momento, por favor…", ShadowToast.getTextOfLatestToast());

		// onKeyDown with BACK must return true, meaning the key was handled, and must start
		// MenuPrincipal.
		assertTrue(turismo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MenuPrincipal.class.getName(), siguiente(turismo).getComponent().getClassName());
	}

	@Test
	public void playasMuestraBanderasDistintivosYDetalleConMapa() {
		PlayasLista playas = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnTurismoPlayas, PlayasLista.class);
		ListView lista = lista(playas, R.id.lv_playas);
		assertEquals(3, lista.getAdapter().getCount());
		// Rows 0 to 2 expect green, yellow and red flags. The Q mark is shown on rows 0 and 2 and
		// the blue flag on rows 0 and 1, so each badge is seen both shown and hidden.
		int[] banderas = { R.drawable.ico_bandera_verde, R.drawable.ico_bandera_amarilla, R.drawable.ico_bandera_roja };
		int[] q = { View.VISIBLE, View.GONE, View.VISIBLE };
		int[] azul = { View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < 3; i++) {
			View fila = fila(lista, i);
			ImageView bandera = fila.findViewById(R.id.lst_playas_bandera);
			// getCreatedFromResId gives the drawable resource the ImageView was set from, which
			// tells the flag colours apart.
			assertEquals(banderas[i], shadowOf(bandera.getDrawable()).getCreatedFromResId());
			assertEquals(q[i], visibilidad(fila, R.id.lst_playas_q));
			assertEquals(azul[i], visibilidad(fila, R.id.lst_playas_bandera_azul));
		}
		assertEquals("Playa de Levante", texto(fila(lista, 0), R.id.lst_playas_nombre));
		assertEquals("Apta para el baño (Sin incidencias)", texto(fila(lista, 0), R.id.lst_playas_bandera_texto));

		assertEquals(View.VISIBLE, playas.findViewById(R.id.lst_playas_banderas).getVisibility());
		// The update stamp must end in 09:30; only the shape of the date is checked.
		assertTrue(texto(playas.getWindow().getDecorView(), R.id.lst_playas_banderas_txt_actualizado)
				.matches("ACTUALIZADO: \\d\\d/\\d\\d/\\d{4} 09:30"));
		assertEquals("http://playas.zalmevia.example/banderas.html", mapa(playas, R.id.imgBtnBanderasPlayas));

		PlayasDetalle levante = abrirFila(playas, lista, 0, PlayasDetalle.class);
		assertEquals("Playa de Levante", texto(levante.getWindow().getDecorView(), R.id.txt_playas_nombre));
		assertEquals("Ocupación: alta", texto(levante.getWindow().getDecorView(), R.id.playas_det_grado_ocupacion));
		assertTrue(html(levante, R.id.playas_det_servicios).startsWith("Duchas"));
		assertTrue(html(levante, R.id.playas_det_acceso).startsWith("Autobús"));
		assertEquals("http://mapa.zalmevia.example/?playa=1", mapa(levante, R.id.playas_det_ver_mapa_texto));

		// las Salinas no traen mapa ni aparcamiento: se ocultan
		PlayasDetalle salinas = abrirFila(playas, lista, 2, PlayasDetalle.class);
		assertEquals(View.GONE, salinas.findViewById(R.id.playas_det_ver_mapa).getVisibility());
		assertEquals(View.GONE, salinas.findViewById(R.id.playas_det_aparcamiento).getVisibility());
		// The soil type stays visible, so hiding applies to each field and not to the whole block.
		assertEquals(View.VISIBLE, salinas.findViewById(R.id.playas_det_tipo_suelo).getVisibility());
	}

	@Test
	public void playasSeDescarganDeNuevoSoloSiCambianLosIdsOLaFechaDeBanderas() throws Exception {
		lista(abrir(PlayasLista.class), R.id.lv_playas);
		// After the first load, the flags date stored in config.properties becomes the reference
		// for the checks below.
		String fecha = parametro("playas.fecha_actualizacion_banderas");

		// al día: sin servidor no descarga nada, así que no hay error y la lista sigue
		servir(null);
		lista(abrir(PlayasLista.class), R.id.lv_playas);
		// Comparing with null checks that no toast at all was shown.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		servir(new File("stubs/datos"));
		// An old flags date must trigger a new download; afterwards the stored date must be back
		// to the reference value.
		guardarParametros("playas.fecha_actualizacion_banderas", "01/01/2000 00:00");
		lista(abrir(PlayasLista.class), R.id.lv_playas);
		assertEquals(fecha, parametro("playas.fecha_actualizacion_banderas"));

		// Changing playas.max must likewise trigger a reload, after which it is stored as 3,
		// matching the three beaches in the stub.
		guardarParametros("playas.max", "2");
		lista(abrir(PlayasLista.class), R.id.lv_playas);
		assertEquals("3", parametro("playas.max"));
	}

	@Test
	public void puertoDeCulturasAbreCadaCentroYSuDetalleMuestraLosDatosDelServidor() {
		int[] botones = { R.id.imgBtnMurallaPunica, R.id.imgBtnMuseoTeatroRomano, R.id.imgBtnCasaFortuna,
				R.id.imgBtnAugvsteum, R.id.imgBtnForoRomano, R.id.imgBtnCastilloConcepcion,
				R.id.imgBtnAscensorPanoramico, R.id.imgBtnMuseoGuerraCivil, R.id.imgBtnFuerteNavidad,
				R.id.imgBtnBarcoTuristico, R.id.imgBtnBusTuristico };
		// centros holds, for the button at the same index, the value it must put in the "centro"
		// extra; the values are compared exactly as given.
		int[] centros = { 2, 1, 5, 3, 21, 7, 6, 8, 9, 10, 11 };
		PuertoCulturasPrincipal principal = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnCartagenaPuertoCulturas,
				PuertoCulturasPrincipal.class);
		// A second centres screen opened with tipo_informacion set to HORARIOS must pass that
		// value on, along with the centre, for every button.
		Intent conTipo = new Intent(principal, PuertoCulturasCentros.class).putExtra("tipo_informacion", "HORARIOS");
		PuertoCulturasCentros porTipo = abrir(PuertoCulturasCentros.class, conTipo);
		for (int i = 0; i < botones.length; i++) {
			principal.findViewById(botones[i]).performClick();
			assertEquals(centros[i], siguiente(principal).getIntExtra("centro", -1));
			porTipo.findViewById(botones[i]).performClick();
			Intent intent = siguiente(porTipo);
			assertEquals(centros[i], intent.getIntExtra("centro", -1));
			assertEquals("HORARIOS", intent.getStringExtra("tipo_informacion"));
		}
		// sin tipo de información se abre igual
		PuertoCulturasCentros sinTipo = abrir(PuertoCulturasCentros.class);
		assertEquals("TURISMO / PTO CULTURAS", texto(sinTipo.getWindow().getDecorView(), R.id.txt_migas));

		// With images turned on, the detail must leave a non-empty file named after centre 2 under
		// PuertoCulturas and show a drawable in its image view.
		ConfiguracionVO.mostrarImagenes = true;
		PuertoCulturasDetalle muralla = pulsarYAbrir(principal, R.id.imgBtnMurallaPunica, PuertoCulturasDetalle.class);
		// The detail fills in after loading, so the test waits for the centre name before reading
		// the HTML fields.
		esperarHasta(() -> "MURALLA PÚNICA".equals(texto(muralla.getWindow().getDecorView(), R.id.txt_det_centro)));
		assertEquals("Restos de la muralla fundacional.", html(muralla, R.id.texto));
		assertEquals("De martes a domingo, 10 a 20 h.", html(muralla, R.id.texto_horarios));
		assertEquals("General: 3,50 €.", html(muralla, R.id.texto_tarifas));
		assertTrue(new File(ActivityGeneral.getPathFicherosAplicacion(muralla) + "PuertoCulturas/2").length() > 0);
		assertTrue(((ImageView) muralla.findViewById(R.id.imagen)).getDrawable() != null);
		assertEquals(View.VISIBLE, muralla.findViewById(R.id.llAccesible).getVisibility());
		assertEquals("http://mapa.zalmevia.example/?centro=2", mapa(muralla, R.id.mapa_imagen));
	}

	@Test
	public void sinElementoDeMapaPlayasHorariosYPuertoDeCulturasNoAbrenNada() throws Exception {
		File datos = carpeta.newFolder("datos");
		// Copies every file in stubs/datos and removes the empty mapa_google and callejero
		// elements, plus the callejero element holding centre 2's address, so those records have
		// no map element at all rather than an empty one.
		for (File f : new File("stubs/datos").listFiles()) {
			if (f.isFile()) Files.write(new File(datos, f.getName()).toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8")
					.replace("<mapa_google/>", "").replace("<callejero/>", "")
					.replace("<callejero>http://mapa.zalmevia.example/?centro=2</callejero>", "").getBytes("UTF-8"));
		}
		servir(datos);
		PlayasLista playas = abrir(PlayasLista.class);
		PlayasDetalle salinas = abrirFila(playas, lista(playas, R.id.lv_playas), 2, PlayasDetalle.class);
		// On a record without the element, tapping the map text must start nothing, so siguiente
		// returns null.
		salinas.findViewById(R.id.playas_det_ver_mapa_texto).performClick();
		assertNull(siguiente(salinas));
		TurismoHorariosLista horarios = abrir(TurismoHorariosLista.class);
		TurismoHorariosDetalle faro = abrirFila(horarios, lista(horarios, R.id.lv_horarios), 1, TurismoHorariosDetalle.class);
		faro.findViewById(R.id.horarios_det_ver_mapa_texto).performClick();
		assertNull(siguiente(faro));
		// Opens the Puerto de Culturas detail directly with centro 2; the path through the menu is
		// covered in the previous test.
		PuertoCulturasDetalle muralla = abrir(PuertoCulturasDetalle.class,
				new Intent(playas, PuertoCulturasDetalle.class).putExtra("centro", 2));
		esperarHasta(() -> "MURALLA PÚNICA".equals(texto(muralla.getWindow().getDecorView(), R.id.txt_det_centro)));
		muralla.findViewById(R.id.mapa_texto).performClick();
		assertNull(siguiente(muralla));
	}
}
