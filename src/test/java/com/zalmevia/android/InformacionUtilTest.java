/*
 * Drives the second half of the general-information menu through Robolectric, against the stub
 * server. Each test presses a menu button with desdeInfoGeneral, opens whichever activity that
 * click starts, and waits for the stub data to reach a WebView or a ListView. The static helpers
 * read loaded HTML, list rows, dialogs and started intents from Robolectric shadows. The version
 * fields in ActivityGeneral are static, so they carry over from one test to the next, and
 * olvidarVersiones clears them before each test. Tests that loop over TEXTOS or PANTALLAS run the
 * same scenario on each screen in turn.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Información general, segunda parte: teléfonos, mercadillos, calendario laboral, el tiempo, cines,
 * aparcamientos y puntos wifi, desde el menú de Información general y con el sustituto sirviendo.
 */
public class InformacionUtilTest extends PruebaApp {

	/**
	 * Because these fields are static, a version remembered by an earlier test would otherwise
	 * change whether the next screen downloads or reuses what it has stored.
	 */
	@Before
	public void olvidarVersiones() {
		ActivityGeneral.ultimaVersionTelefonosInteresDisponible = "";
		ActivityGeneral.ultimaVersionMercadillosDisponible = "";
		ActivityGeneral.ultimaVersionCalendarioLaboralDisponible = "";
		ActivityGeneral.ultimaVersionCarteleraCineDisponible = "";
		ActivityGeneral.ultimaVersionAparcamientosDisponible = "";
		ActivityGeneral.ultimaVersionWifiDisponible = "";
	}

	/** Pulsa el botón del menú de Información general y abre la pantalla que arranca. */
	static Activity desdeInfoGeneral(int boton) {
		InfoGeneral info = abrir(InfoGeneral.class);
		info.findViewById(boton).performClick();
		// The click's intent names its target class, so the test opens exactly the screen the menu
		// chose without hard-coding it.
		Intent intent = siguiente(info);
		return abrir(claseDe(intent), intent);
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> claseDe(Intent intent) {
		try {
			// The intent is expected to be explicit. A class that cannot be loaded becomes an
			// AssertionError, which fails the test without forcing callers to declare a checked
			// exception.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String html(Activity a, int idWeb) {
		WebView web = (WebView) a.findViewById(idWeb);
		// Returns an empty string when loadDataWithBaseURL was never called, so callers can use
		// contains() or length() without a null check.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static ListView lista(Activity a, int idLista) {
		ListView lista = (ListView) a.findViewById(idLista);
		// The data arrives after the screen opens, so this waits until the adapter exists and
		// holds at least one row.
		esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		return lista;
	}

	static View fila(ListView lista, int posicion) {
		// Builds a fresh row with no recycled view, so its texts show that position's data even
		// though the ListView may never have been laid out in the test.
		return lista.getAdapter().getView(posicion, null, lista);
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String texto(Activity a, int id) {
		return texto(a.getWindow().getDecorView(), id);
	}

	static void pulsarFila(ListView lista, int posicion) {
		// The position is also passed as the row id.
		lista.performItemClick(fila(lista, posicion), posicion, posicion);
	}

	static AlertDialog dialogo() {
		// Both titulo and responderSi act on this latest recorded dialog, so they must follow the
		// action that opened it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void responderSi() {
		dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String titulo() {
		return shadowOf(dialogo()).getTitle().toString();
	}

	static Intent esperarIntent(Activity a) {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, because captured locals
		// must be effectively final. Polling goes on while siguiente returns null, since the
		// intent starts only after the dialog answer is handled.
		esperarHasta(() -> (intent[0] = siguiente(a)) != null);
		return intent[0];
	}

	/** Botón, WebView, clave del texto y clave de la versión de las tres pantallas de texto. */
	static final Object[][] TEXTOS = {
			{ R.id.imgBtnTelefonosInteres, R.id.txt_telefonos_interes, "texto_telefonos_interes", "version_telefonos_interes", "Policía Local" },
			{ R.id.imgBtnMercadillos, R.id.txt_mercadillos, "texto_mercadillos", "version_mercadillos", "Mercadillos semanales" },
			{ R.id.imgBtnCalendarioLaboral, R.id.txt_calendario_laboral, "texto_calendario_laboral", "version_calendario_laboral", "Fiestas laborales" } };

	@Test
	public void telefonosMercadillosYCalendarioDescarganSuTextoSiCambiaLaVersionYLoMuestran() throws Exception {
		// Row fields are: menu button, WebView, stored-text key, stored-version key, and a phrase
		// contained in the stub's text.
		for (Object[] t : TEXTOS) {
			int idWeb = (Integer) t[1];
			Activity primera = desdeInfoGeneral((Integer) t[0]);
			// On the first pass the versions were blanked, so the text must be downloaded and
			// contain t[4]. After loading, the form is visible and the progress view is gone.
			esperarHasta(() -> html(primera, idWeb).contains((String) t[4]));
			assertEquals(View.VISIBLE, primera.findViewById(R.id.llFormulario).getVisibility());
			assertEquals(View.GONE, primera.findViewById(R.id.viewProgreso).getVisibility());

			// Con la versión guardada igual a la del servidor se muestra lo guardado, sin descargar.
			guardarParametros((String) t[2], "<p>guardado</p>");
			Activity igual = desdeInfoGeneral((Integer) t[0]);
			assertEquals("<p>guardado</p>", html(igual, idWeb));

			// Con otra versión guardada se descarga otra vez.
			guardarParametros((String) t[3], "vieja");
			Activity otra = desdeInfoGeneral((Integer) t[0]);
			// Seeing the phrase again instead of the marker proves the download replaced the saved
			// text.
			esperarHasta(() -> html(otra, idWeb).contains((String) t[4]));
		}
	}

	@Test
	public void elTiempoCargaLaPaginaDelTiempo() {
		Activity tiempo = desdeInfoGeneral(R.id.imgBtnElTiempo);
		WebView web = (WebView) tiempo.findViewById(R.id.wv_el_tiempo);
		// Only the path is checked, so the host is left free.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/portalwap/servicios/getTiempoCT.asp"));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(tiempo.getString(R.string.espere_un_momento), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laCarteleraMuestraLosCinesYCadaUnoAbreSuPagina() {
		Activity cines = desdeInfoGeneral(R.id.imgBtnCarteleraCine);
		ListView lista = lista(cines, R.id.lv_cine);
		assertEquals(2, lista.getAdapter().getCount());
		View levante = fila(lista, 0);
		assertEquals("Multicines del Puerto", texto(levante, R.id.lst_cine_grupo));
		assertEquals("Sala Levante", texto(levante, R.id.lst_cine_nombre));
		// The first cinema's cell joins its address and a phone line with a newline. The second
		// cinema's cell holds only its address.
		assertEquals("Centro comercial del Puerto, planta 2\nTeléfono: 968700001", texto(levante, R.id.lst_cine_direccion));
		assertEquals("Calle Mayor 50", texto(fila(lista, 1), R.id.lst_cine_direccion));
		// The regex checks only the shape dd/dd/dddd dd:dd, not that the date is valid.
		assertTrue(texto(cines, R.id.txt_fecha_actualizacion).matches("Actualizado: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		// The second row starts CarteleraCineWeb, which must load that cinema's own page with
		// JavaScript on.
		pulsarFila(lista, 1);
		Intent intent = siguiente(cines);
		assertEquals(CarteleraCineWeb.class.getName(), intent.getComponent().getClassName());
		CarteleraCineWeb web = abrir(CarteleraCineWeb.class, intent);
		WebView wv = (WebView) web.findViewById(R.id.wv_cartelera_cine);
		assertEquals("http://cines.zalmevia.example/cineclub", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void losAparcamientosMuestranSusDatosYElCallejeroPreguntaAntesDeAbrirse() {
		Activity aparcamientos = desdeInfoGeneral(R.id.imgBtnAparcamientos);
		ListView lista = lista(aparcamientos, R.id.lv_aparcamientos);
		assertEquals(2, lista.getAdapter().getCount());
		View plazaMayor = fila(lista, 0);
		assertEquals("Aparcamiento Plaza Mayor", texto(plazaMayor, R.id.lst_aparcamientos_nombre));
		assertEquals("Plaza Mayor, subterráneo", texto(plazaMayor, R.id.lst_aparcamientos_situacion));
		assertEquals("320 plazas", texto(plazaMayor, R.id.lst_aparcamientos_plazas));
		assertEquals("24 horas", texto(plazaMayor, R.id.lst_aparcamientos_horario));
		assertEquals(View.VISIBLE, plazaMayor.findViewById(R.id.lst_aparcamientos_ver_mapa).getVisibility());
		assertEquals(View.GONE, fila(lista, 1).findViewById(R.id.lst_aparcamientos_ver_mapa).getVisibility());

		// The row without a map link opens no dialog. The row with one asks first, and only a yes
		// produces the ACTION_VIEW intent.
		pulsarFila(lista, 1);
		assertNull(ShadowAlertDialog.getLatestDialog());
		pulsarFila(lista, 0);
		assertEquals("¿Quieres ver la situación del aparcamiento en el callejero?", titulo());
		responderSi();
		Intent mapa = esperarIntent(aparcamientos);
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals("http://mapa.zalmevia.example/?parking=1", mapa.getDataString());
	}

	@Test
	public void losPuntosWifiAbrenSuDetalleConTelefonoCorreosHorarioYMapa() {
		Activity wifi = desdeInfoGeneral(R.id.imgBtnWifi);
		ListView lista = lista(wifi, R.id.lv_wifi);
		// The type is checked as well as the count, so the wifi list must be backed by
		// WifiAdapter.
		assertTrue(lista.getAdapter() instanceof WifiAdapter);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Biblioteca de San Alvar", texto(fila(lista, 0), R.id.lst_wifi_nombre));
		assertEquals("Muelle de Levante s/n", texto(fila(lista, 1), R.id.lst_wifi_direccion));

		pulsarFila(lista, 0);
		Intent intent = siguiente(wifi);
		assertEquals(0, intent.getIntExtra("position", -1));
		WifiDetalle biblioteca = abrir(WifiDetalle.class, intent);
		assertEquals("Biblioteca de San Alvar", texto(biblioteca, R.id.txt_wifi_det_nombre));
		assertEquals("Calle San Alvar 2", texto(biblioteca, R.id.txt_wifi_det_direccion));
		assertEquals("biblioteca@zalmevia.example", texto(biblioteca, R.id.txt_wifi_det_email));
		assertEquals("wifi@zalmevia.example", texto(biblioteca, R.id.txt_wifi_det_email2));
		assertEquals(View.VISIBLE, biblioteca.findViewById(R.id.txt_wifi_det_titulo_email2).getVisibility());
		assertEquals("De lunes a sábado, de 9 a 21 h.", html(biblioteca, R.id.texto_horarios));

		// Tapping the phone asks for confirmation, and a yes then starts ACTION_CALL with a tel:
		// URI.
		biblioteca.findViewById(R.id.txt_wifi_det_telefono).performClick();
		assertEquals("¿Deseas llamar al teléfono 968800001?", titulo());
		responderSi();
		Intent llamada = esperarIntent(biblioteca);
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:968800001", llamada.getDataString());

		biblioteca.findViewById(R.id.wifi_det_ver_mapa_texto).performClick();
		// The map link starts its intent at once with no dialog, so siguiente is enough here and
		// esperarIntent is not needed.
		assertEquals("http://mapa.zalmevia.example/?wifi=1", siguiente(biblioteca).getDataString());

		WifiDetalle turismo = abrir(WifiDetalle.class, new Intent(wifi, WifiDetalle.class).putExtra("position", 1));
		// The second point has no second email and no map, so those views and the email title are
		// hidden.
		assertEquals(View.GONE, turismo.findViewById(R.id.txt_wifi_det_email2).getVisibility());
		assertEquals(View.GONE, turismo.findViewById(R.id.txt_wifi_det_titulo_email2).getVisibility());
		assertEquals(View.GONE, turismo.findViewById(R.id.wifi_det_ver_mapa).getVisibility());
	}

	/** Botón del menú y lo que cada pantalla muestra cuando tiene datos. */
	static final int[][] PANTALLAS = {
			{ R.id.imgBtnTelefonosInteres, R.id.txt_telefonos_interes }, { R.id.imgBtnMercadillos, R.id.txt_mercadillos },
			{ R.id.imgBtnCalendarioLaboral, R.id.txt_calendario_laboral }, { R.id.imgBtnCarteleraCine, R.id.lv_cine },
			{ R.id.imgBtnAparcamientos, R.id.lv_aparcamientos }, { R.id.imgBtnWifi, R.id.lv_wifi } };

	/**
	 * A WebView screen counts as showing data once it has loaded any HTML. Any other view is
	 * assumed to be a ListView and must hold exactly two rows, the size of each stub list used
	 * here.
	 */
	static boolean muestraDatos(Activity a, int id) {
		View v = a.findViewById(id);
		if (v instanceof WebView) return html(a, id).length() > 0;
		ListView lista = (ListView) v;
		return lista.getAdapter() != null && lista.getAdapter().getCount() == 2;
	}

	@Test
	public void sinConexionRefrescarSoloAvisa() {
		for (int[] p : PANTALLAS) {
			Activity a = desdeInfoGeneral(p[0]);
			esperarHasta(() -> muestraDatos(a, p[1]));
			// Clearing the dialogs first means the null check below sees only what the refresh
			// click produced.
			ShadowAlertDialog.reset();
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo red = cm.getActiveNetworkInfo();
			// With no active network the refresh only shows the off_line toast. The saved
			// NetworkInfo is restored so the next screen loads normally.
			shadowOf(cm).setActiveNetworkInfo(null);
			a.findViewById(R.id.imgBtnRefrescarCab).performClick();
			assertEquals(a.getString(R.string.off_line), ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestDialog());
			shadowOf(cm).setActiveNetworkInfo(red);
		}
	}

	@Test
	public void siElServidorFallaAlRefrescarSeAvisaYSeSiguenViendoLosDatos() throws Exception {
		for (int[] p : PANTALLAS) {
			// Serving is restored at the start of each pass because the previous pass ended with
			// servir(null).
			servir(new File("stubs/datos"));
			Activity a = desdeInfoGeneral(p[0]);
			esperarHasta(() -> muestraDatos(a, p[1]));
			// From here on requests fail, so confirming the refresh must end in
			// error_actualizacion.
			servir(null);
			a.findViewById(R.id.imgBtnRefrescarCab).performClick();
			assertEquals("¿Actualizar datos?", titulo());
			// Clearing the toasts means the wait below ends only on a toast caused by the update.
			ShadowToast.reset();
			responderSi();
			esperarHasta(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(a.getString(R.string.error_actualizacion), ShadowToast.getTextOfLatestToast());
			// A failed update leaves the previously shown content in place.
			assertTrue(muestraDatos(a, p[1]));
		}
	}
}
