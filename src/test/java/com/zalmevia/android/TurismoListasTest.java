/*
 * Drives the castles, tourist offices, opening hours, season and gastronomy screens of the tourism
 * menu under Robolectric, from the menu button through the list to a detail screen. It then covers
 * the failure paths: detail screens opened with no list behind them, lists opened while offline,
 * and refresh with no connection or with no server. Navigation and view lookups come from the
 * static helpers of TurismoTest, so both classes assert against the same stub data served from
 * stubs/datos. Each test first clears the static list caches that those screens keep, because a
 * list already filled by an earlier test would hide whether this one really loaded.
 */
package com.zalmevia.android;

import static com.zalmevia.android.InformacionUtilTest.claseDe;
import static com.zalmevia.android.TurismoTest.abrirFila;
import static com.zalmevia.android.TurismoTest.fila;
import static com.zalmevia.android.TurismoTest.html;
import static com.zalmevia.android.TurismoTest.lista;
import static com.zalmevia.android.TurismoTest.mapa;
import static com.zalmevia.android.TurismoTest.pulsarYAbrir;
import static com.zalmevia.android.TurismoTest.texto;
import static com.zalmevia.android.TurismoTest.visibilidad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Castillos, oficinas, horarios, temporada y gastronomía, y los caminos de error de Turismo y de las listas. */
public class TurismoListasTest extends PruebaApp {

	/**
	 * Runs before every test. The caches are static fields, so they outlive each activity and
	 * would otherwise carry rows from one test into the next.
	 */
	@Before
	public void olvidarListas() {
		TurismoTest.olvidarCaches();
	}

	/**
	 * Uses the window's decor view so texto can find ids anywhere in a detail layout, not only
	 * inside one list row.
	 */
	private static View pantalla(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Quita la red; devuelve la que había, para ponerla de nuevo con conectar. */
	private static NetworkInfo desconectar() {
		// Reads the active network before clearing it, so the caller can restore exactly the same
		// object; after setting it to null the application reports no connection.
		NetworkInfo red = conectividad().getActiveNetworkInfo();
		shadowOf(conectividad()).setActiveNetworkInfo(null);
		return red;
	}

	/**
	 * Restores the network returned by desconectar; passing null leaves the device offline.
	 */
	private static void conectar(NetworkInfo red) {
		shadowOf(conectividad()).setActiveNetworkInfo(red);
	}

	/**
	 * Looked up from the Robolectric application on each call, so desconectar and conectar edit
	 * the shadow of the same system service the application context hands out.
	 */
	private static ConnectivityManager conectividad() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void castillosListaYDetalleConMapa() {
		// Enters through the menu button rather than opening the list directly, so the test also
		// checks that the button launches TurismoCastillosLista.
		TurismoCastillosLista castillos = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnTurismoCastillos,
				TurismoCastillosLista.class);
		ListView lista = lista(castillos, R.id.lv_castillos);
		// The stub data holds two castles, and row 1 is the second of them.
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Batería del Cabo Alto", texto(fila(lista, 1), R.id.lst_turismo_castillos_nombre));

		// Clicking row 0 must open the first castle's detail; its description is the HTML the
		// WebView was loaded with, and the map link must fire a VIEW intent carrying that castle's
		// own map address.
		TurismoCastillosDetalle detalle = abrirFila(castillos, lista, 0, TurismoCastillosDetalle.class);
		assertEquals("Castillo de San Telmo", texto(pantalla(detalle), R.id.txt_castillos_det_nombre));
		assertTrue(html(detalle, R.id.txt_castillos_det_descripcion).startsWith("Fortaleza del siglo XVI"));
		assertEquals("http://mapa.zalmevia.example/?castillo=c1", mapa(detalle, R.id.castillos_det_ver_mapa_imagen));
	}

	@Test
	public void oficinasListaPorSuAdaptadorYDetalleConContacto() {
		TurismoOficinasLista oficinas = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnTurismoOficinas,
				TurismoOficinasLista.class);
		ListView lista = lista(oficinas, R.id.lv_oficinas);
		// Checks the adapter class as well as the row text, because the office rows are built by
		// TurismoOficinasAdapter.
		assertTrue(lista.getAdapter() instanceof TurismoOficinasAdapter);
		assertEquals("Punto de Información de la Plaza Mayor", texto(fila(lista, 1), R.id.lst_turismo_oficinas_nombre));

		// Uses row 1 here, so the detail must follow the clicked position rather than always
		// showing the first office.
		TurismoOficinasDetalle detalle = abrirFila(oficinas, lista, 1, TurismoOficinasDetalle.class);
		assertEquals("Punto de Información de la Plaza Mayor", texto(pantalla(detalle), R.id.txt_oficinas_det_nombre));
		assertTrue(html(detalle, R.id.txt_oficinas_det_descripcion).contains("Tel. 968600002"));
		assertEquals("http://mapa.zalmevia.example/?oficina=o2", mapa(detalle, R.id.oficinas_det_ver_mapa_texto));
	}

	@Test
	public void horariosMarcaGratisAccesibleYAudioguiaYOcultaElMapaQueFalta() {
		TurismoHorariosLista horarios = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnHorarios,
				TurismoHorariosLista.class);
		ListView lista = lista(horarios, R.id.lv_horarios);
		// Row 0 (the museum) and row 1 (the lighthouse) cover both states of each badge: free and
		// accessible are shown for the museum and GONE for the lighthouse, while the audio guide
		// badge is shown for the lighthouse.
		View museo = fila(lista, 0), faro = fila(lista, 1);
		assertEquals("Museo Municipal de Zalmevia", texto(museo, R.id.lst_turismo_horarios_nombre));
		assertEquals(View.VISIBLE, visibilidad(museo, R.id.lst_horarios_gratis));
		assertEquals(View.VISIBLE, visibilidad(museo, R.id.lst_horarios_accesible));
		assertEquals(View.GONE, visibilidad(faro, R.id.lst_horarios_gratis));
		assertEquals(View.GONE, visibilidad(faro, R.id.lst_horarios_accesible));
		assertEquals(View.VISIBLE, visibilidad(faro, R.id.lst_horarios_audioguia));

		TurismoHorariosDetalle detalle = abrirFila(horarios, lista, 0, TurismoHorariosDetalle.class);
		assertEquals("Museo Municipal de Zalmevia", texto(pantalla(detalle), R.id.horarios_det_nombre));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.horarios_det_gratis).getVisibility());
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.llAudioguia).getVisibility());
		assertTrue(html(detalle, R.id.horarios_det_descripcion).contains("De martes a sábado"));
		assertEquals("http://mapa.zalmevia.example/?centro=h1", mapa(detalle, R.id.horarios_det_ver_mapa_texto));

		// el faro no trae callejero: el enlace al mapa se oculta
		TurismoHorariosDetalle sinMapa = abrirFila(horarios, lista, 1, TurismoHorariosDetalle.class);
		assertEquals(View.GONE, sinMapa.findViewById(R.id.horarios_det_ver_mapa).getVisibility());
		// The free-entry mark is hidden on the detail too, matching what row 1 shows in the list.
		assertEquals(View.GONE, sinMapa.findViewById(R.id.horarios_det_gratis).getVisibility());
	}

	@Test
	public void temporadaMuestraSusEventosConElNombreYPeriodoDeLaConfiguracion() {
		TurismoCTTemporadaLista temporada = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnTurismoCartagenaEnTemporada,
				TurismoCTTemporadaLista.class);
		ListView lista = lista(temporada, R.id.lv_ct_temporada);
		assertEquals(2, lista.getAdapter().getCount());
		// Checks only the shape: two dates of two digits, two digits and four digits joined by " -
		// ". The actual dates are not fixed by the test.
		assertTrue(texto(fila(lista, 0), R.id.lst_turismo_ct_temporada_fechas)
				.matches("\\d\\d/\\d\\d/\\d{4} - \\d\\d/\\d\\d/\\d{4}"));
		assertEquals("Música", texto(fila(lista, 0), R.id.lst_turismo_ct_temporada_tipo));
		// Loading the list must also leave the season period in the static
		// ActivityGeneral.ctTemporadaPeriodo; the detail's season label is checked below.
		assertEquals("De junio a septiembre", ActivityGeneral.ctTemporadaPeriodo);

		TurismoCTTemporadaDetalle detalle = abrirFila(temporada, lista, 0, TurismoCTTemporadaDetalle.class);
		assertEquals("Festival de Música del Puerto", texto(pantalla(detalle), R.id.txt_ct_temporada_det_nombre));
		assertEquals("Temporada: Zalmevia en verano", texto(pantalla(detalle), R.id.txt_ct_temporada_det_temporada));
		assertEquals("Tipo: Música", texto(pantalla(detalle), R.id.txt_ct_temporada_det_tipo));
		assertTrue(html(detalle, R.id.txt_ct_temporada_det_descripcion).startsWith("Conciertos"));
	}

	@Test
	public void gastronomiaListaYDetalleConLaReceta() {
		TurismoGastronomiaLista gastronomia = pulsarYAbrir(abrir(Turismo.class), R.id.imgBtnTurismoGastronomia,
				TurismoGastronomiaLista.class);
		ListView lista = lista(gastronomia, R.id.lv_gastronomia);
		assertEquals("Caldero de la bahía", texto(fila(lista, 0), R.id.lst_turismo_gastronomia_nombre));

		// Opens row 1 to check that the detail shows the second dish and its recipe.
		TurismoGastronomiaDetalle detalle = abrirFila(gastronomia, lista, 1, TurismoGastronomiaDetalle.class);
		assertEquals("Pastel de carne zalmevino", texto(pantalla(detalle), R.id.txt_gastronomia_det_nombre));
		assertTrue(html(detalle, R.id.txt_gastronomia_det_descripcion).contains("hojaldre"));
	}

	@Test
	public void unDetalleAbiertoSinSuListaComoTrasRestaurarElProcesoSeCierra() {
		// Nulling the static listView field of every list reproduces a restored process, in which
		// a detail activity is recreated but its list was never built.
		TurismoCastillosLista.listView = null;
		PlayasLista.listView = null;
		TurismoHorariosLista.listView = null;
		TurismoRutasLista.listView = null;
		TurismoQueTeApeteceLista.listView = null;
		TurismoDondeDormirLista.listView = null;
		TurismoOficinasLista.listView = null;
		TurismoDondeComerLista.listView = null;
		WifiLista.listView = null;
		Context app = RuntimeEnvironment.getApplication();
		for (Class<? extends Activity> detalle : List.of(TurismoCastillosDetalle.class, PlayasDetalle.class,
				TurismoHorariosDetalle.class, TurismoRutasDetalle.class, TurismoQueTeApeteceDetalle.class,
				TurismoDondeDormirDetalle.class, TurismoOficinasDetalle.class, TurismoDondeComerDetalle.class, WifiDetalle.class)) {
			// Each detail is opened at position 0 and must already be finishing rather than
			// reading a row from a list that does not exist. The simple class name is the
			// assertion message, so a failure names the screen.
			assertTrue(detalle.getSimpleName(), abrir(detalle, new Intent(app, detalle).putExtra("position", 0)).isFinishing());
		}
	}

	@Test
	public void abiertasSinConexionLasListasSeLlenanAlVolverLaConexion() {
		// The three lists are opened while offline. Once the network is back, opening them again
		// must fill them with 3, 2 and 2 rows from the stub data, so the offline attempt must not
		// leave anything that blocks the later load.
		NetworkInfo red = desconectar();
		abrir(PlayasLista.class);
		abrir(TurismoCTTemporadaLista.class);
		abrir(TurismoHorariosLista.class);
		conectar(red);
		assertEquals(3, lista(abrir(PlayasLista.class), R.id.lv_playas).getAdapter().getCount());
		assertEquals(2, lista(abrir(TurismoCTTemporadaLista.class), R.id.lv_ct_temporada).getAdapter().getCount());
		assertEquals(2, lista(abrir(TurismoHorariosLista.class), R.id.lv_horarios).getAdapter().getCount());
	}

	@Test
	public void actualizarSinConexionAvisaYConElServidorCaidoDaError() throws Exception {
		TurismoCastillosLista castillos = abrir(TurismoCastillosLista.class);
		// lista waits until the castles are shown, so the refresh below acts on a loaded screen.
		lista(castillos, R.id.lv_castillos);
		NetworkInfo red = desconectar();
		// Offline, pressing refresh must show the off_line message as a toast.
		castillos.findViewById(R.id.imgBtnRefrescarCab).performClick();
		assertEquals(castillos.getString(R.string.off_line), ShadowToast.getTextOfLatestToast());

		conectar(red);
		// con el servidor caído cada lista avisa del error y sigue mostrando sus filas
		Context app = RuntimeEnvironment.getApplication();
		// pantallas and listas are parallel arrays: the list id at index i belongs to the screen
		// at the same index. The screens that filter by location or category are opened with that
		// extra.
		Intent[] pantallas = { new Intent(app, TurismoCastillosLista.class), new Intent(app, TurismoOficinasLista.class),
				new Intent(app, TurismoGastronomiaLista.class), new Intent(app, TurismoHorariosLista.class),
				new Intent(app, TurismoCTTemporadaLista.class), new Intent(app, PlayasLista.class),
				new Intent(app, TurismoDondeComerLista.class).putExtra("localizacion", "Alrededores"),
				new Intent(app, TurismoDondeDormirLista.class).putExtra("localizacion", "Alrededores"),
				new Intent(app, TurismoQueTeApeteceLista.class).putExtra("categoria", "Buceo"),
				new Intent(app, TablonLista.class), new Intent(app, CursosLista.class).putExtra("categoria", "En Curso") };
		int[] listas = { R.id.lv_castillos, R.id.lv_oficinas, R.id.lv_gastronomia, R.id.lv_horarios, R.id.lv_ct_temporada,
				R.id.lv_playas, R.id.lv_donde_comer, R.id.lv_donde_dormir, R.id.lv_que_apetece, R.id.lv_noticias, R.id.lv_cursos };
		String error = castillos.getString(R.string.error_actualizacion);
		// For each screen: load it with the stub server up, note its row count, then remove the
		// server with servir(null) before confirming the refresh.
		for (int i = 0; i < pantallas.length; i++) {
			servir(new File("stubs/datos"));
			Activity pantalla = abrir(claseDe(pantallas[i]), pantallas[i]);
			ListView lista = lista(pantalla, listas[i]);
			int filas = lista.getAdapter().getCount();
			servir(null);
			pantalla.findViewById(R.id.imgBtnRefrescarCab).performClick();
			// The confirmation dialog must be titled "¿Actualizar datos?"; only its positive
			// button starts the update.
			AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("¿Actualizar datos?", shadowOf(dialogo).getTitle().toString());
			// Resets the toast history before confirming, so that the wait below can only succeed
			// on a toast from this refresh and not on one left by an earlier screen.
			ShadowToast.reset();
			dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			esperarHasta(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			// The row count must equal the count before the refresh, so a failed update keeps
			// showing the old rows. The class name labels any failure.
			assertEquals(pantallas[i].getComponent().getShortClassName(), filas, lista.getAdapter().getCount());
		}
	}
}
