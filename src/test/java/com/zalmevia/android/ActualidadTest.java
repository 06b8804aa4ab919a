/*
 * Robolectric tests for the Actualidad section: menu navigation, the news list and detail, the
 * bulletin board list and detail, and the manual refresh flow. Screens are driven with helpers
 * inherited from PruebaApp: abrir builds an activity, siguiente gives the intent an activity last
 * started, servir sets the folder that downloads come from (null means the server is stopped), and
 * esperarHasta waits for a condition. Results are read from the views and from config.properties
 * in the app files folder. Static list caches are cleared before each test, so every test loads
 * its data again.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActualidadTest extends PruebaApp {

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	/**
	 * The news and bulletin lists keep static copies that outlive a test, so these are cleared.
	 * descargar_imagenes is stored as N before each test.
	 */
	@Before
	public void olvidarListas() throws Exception {
		NoticiasLista.aNoticias = null;
		TablonLista.aNoticias = null;
		guardarParametros("descargar_imagenes", "N");
	}

	@Test
	public void actualidadSeAbreDesdeElMenuYLaCabeceraYAbreSusOpciones() throws Exception {
		// Both the main-menu news button and the header Actualidad button must lead to Actualidad.
		// The second intent is the one actually opened.
		MenuPrincipal menu = abrir(MenuPrincipal.class);
		menu.findViewById(R.id.imgBtnNoticias).performClick();
		assertEquals(Actualidad.class.getName(), siguiente(menu).getComponent().getClassName());
		menu.findViewById(R.id.imgBtnMPActualidad).performClick();
		Actualidad actualidad = abrir(Actualidad.class, siguiente(menu));

		actualidad.findViewById(R.id.imgBtnActNoticias).performClick();
		// The news button first shows the wait toast and then starts NoticiasLista.
		assertEquals(texto(R.string.espere_un_momento), ShadowToast.getTextOfLatestToast());
		assertEquals(NoticiasLista.class.getName(), siguiente(actualidad).getComponent().getClassName());

		actualidad.findViewById(R.id.imgBtnAgenda).performClick();
		Intent agenda = siguiente(actualidad);
		// Agenda starts no activity of the app. It fires an ACTION_VIEW intent whose data ends in
		// agenda_menu.asp.
		assertEquals(Intent.ACTION_VIEW, agenda.getAction());
		assertTrue(agenda.getDataString().endsWith("agenda_menu.asp"));

		actualidad.findViewById(R.id.imgBtnTablon).performClick();
		assertEquals(TablonLista.class.getName(), siguiente(actualidad).getComponent().getClassName());

		// Back is consumed (true) and leads to MenuPrincipal.
		assertTrue(actualidad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MenuPrincipal.class.getName(), siguiente(actualidad).getComponent().getClassName());
	}

	@Test
	public void lasNoticiasSeDescarganCuandoPasaElMargenYMuestranTitularFechaEImagenPorDefecto() throws Exception {
		// With the stored update time 30 minutes old, the saved noticias.xml is listed and the
		// time is left unchanged, so nothing was downloaded. At 61 minutes old the stub news are
		// downloaded instead.
		long hace30 = System.currentTimeMillis() - 30 * 60 * 1000L;
		guardarParametros("noticias.hora_actualizacion", String.valueOf(hace30));
		escribirDatosApp("noticias.xml", "<noticias><noticia><id>5</id><titular>Noticia guardada</titular>"
				+ "<resumen>R</resumen><fecha>01/02/2024</fecha><texto>T</texto></noticia></noticias>");
		Actualidad actualidad = abrir(Actualidad.class);

		NoticiasLista guardadas = abrirNoticias(actualidad);
		esperarFilas(guardadas, 1);
		assertEquals("Noticia guardada", texto(fila(guardadas, 0), R.id.lst_noticias_titulo));
		assertEquals("01/02/2024", texto(fila(guardadas, 0), R.id.lst_noticias_fecha));
		assertEquals(String.valueOf(hace30), parametro("noticias.hora_actualizacion"));

		// Pushing the timestamp past the margin is enough to make the next opening download.
		guardarParametros("noticias.hora_actualizacion", String.valueOf(System.currentTimeMillis() - 61 * 60 * 1000L));
		NoticiasLista descargadas = abrirNoticias(actualidad);
		esperarFilas(descargadas, 2);
		View primera = fila(descargadas, 0);
		assertEquals("Abre la nueva biblioteca del barrio de San Alvar", texto(primera, R.id.lst_noticias_titulo));
		assertEquals(hoy(0), texto(primera, R.id.lst_noticias_fecha));
		ImageView imagen = primera.findViewById(R.id.noticias_lst_image);
		assertEquals(R.drawable.btn_defecto, shadowOf(imagen.getDrawable()).getCreatedFromResId());

		// FechaAct_NOTICIAS holds today's date, a space and a time, and the header shows that
		// value after "Actualizado: ".
		String fecha = parametro("FechaAct_NOTICIAS");
		assertTrue(fecha.startsWith(hoy(0) + " "));
		assertEquals("Actualizado: " + fecha, texto(descargadas, R.id.txt_fecha_actualizacion));
	}

	@Test
	public void conImagenesLaNoticiaMuestraSuFotoYAbreSuDetalle() throws Exception {
		// Set before opening the list, so the row shows a decoded bitmap instead of btn_defecto.
		ConfiguracionVO.mostrarImagenes = true;
		NoticiasLista lista = abrir(NoticiasLista.class);
		esperarFilas(lista, 2);
		ImageView foto = fila(lista, 0).findViewById(R.id.noticias_lst_image);
		assertNotEquals(R.drawable.btn_defecto, shadowOf(foto.getDrawable()).getCreatedFromResId());
		assertNotNull(((BitmapDrawable) foto.getDrawable()).getBitmap());

		ListView lv = lista.findViewById(R.id.lv_noticias);
		// Clicking row 0 starts NoticiasDetalle. Its WebView gets the news text through
		// loadDataWithBaseURL.
		lv.performItemClick(fila(lista, 0), 0, 0);
		NoticiasDetalle detalle = abrir(NoticiasDetalle.class, siguiente(lista));
		assertEquals("Abre la nueva biblioteca del barrio de San Alvar", texto(detalle, R.id.txt_noticias_det_titular));
		assertEquals("El edificio ofrece 200 puestos de lectura y una sala infantil.", texto(detalle, R.id.txt_noticias_det_resumen));
		assertEquals(hoy(0), texto(detalle, R.id.txt_noticias_det_fecha));
		WebView web = detalle.findViewById(R.id.txt_noticias_det_texto);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>La biblioteca de San Alvar"));
		assertNotNull(((ImageView) detalle.findViewById(R.id.noticias_det_image)).getDrawable());
	}

	@Test
	public void refrescarPreguntaYDescargaDeNuevoOAvisaSinConexionOConError() throws Exception {
		NoticiasLista lista = abrir(NoticiasLista.class);
		esperarFilas(lista, 2);

		// A full copy of the stub data is made so that noticias.xml alone can be replaced while
		// the other files are still served.
		File otros = copiaDeDatos();
		Files.write(new File(otros, "noticias.xml").toPath(), ("<noticias><noticia><id>8</id><titular>Solo una</titular>"
				+ "<resumen>R</resumen><fecha>{hoy}</fecha><texto>T</texto><foto></foto></noticia></noticias>")
				.getBytes(StandardCharsets.UTF_8));
		servir(otros);
		// Refresh always asks first. Accepting downloads the one-entry file, and the list drops
		// from 2 rows to 1.
		AlertDialog pregunta = pulsarRefrescar(lista);
		assertEquals("¿Actualizar datos?", shadowOf(pregunta).getTitle().toString());
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarFilas(lista, 1);
		assertEquals("Solo una", texto(fila(lista, 0), R.id.lst_noticias_titulo));

		ConnectivityManager cm = (ConnectivityManager) lista.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// With no active network only the off_line toast appears. The latest dialog is still the
		// first one, which shows that no new confirmation opened.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(pregunta, pulsarRefrescar(lista));
		assertEquals(texto(R.string.off_line), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(red);
		// With the server stopped, a confirmed refresh ends in error_actualizacion, and the list
		// keeps the single row from the file on disk.
		servir(null);
		AlertDialog otraVez = pulsarRefrescar(lista);
		otraVez.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarHasta(() -> texto(R.string.error_actualizacion).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((ListView) lista.findViewById(R.id.lv_noticias)).getAdapter().getCount());
	}

	@Test
	public void elTablonSeDescargaCuandoCambiaElIdMaximoYMuestraFilasYDetalle() throws Exception {
		// The first visit fails with the server stopped. The second visit downloads because the
		// stored tablon.max differs, and it then stores 9.
		servir(null);
		Actualidad actualidad = abrir(Actualidad.class);
		actualidad.findViewById(R.id.imgBtnTablon).performClick();
		abrir(TablonLista.class, siguiente(actualidad));
		esperarHasta(() -> texto(R.string.error_actualizacion).equals(ShadowToast.getTextOfLatestToast()));

		servir(new File("stubs/datos"));
		actualidad.findViewById(R.id.imgBtnTablon).performClick();
		TablonLista lista = abrir(TablonLista.class, siguiente(actualidad));
		esperarFilas(lista, 2);
		assertEquals("9", parametro("tablon.max"));
		View primera = fila(lista, 0);
		assertEquals("Convocatoria de ayudas al alquiler joven", texto(primera, R.id.lst_noticias_titulo));
		assertEquals("Solicitudes en el Registro General o en la sede electrónica.", texto(primera, R.id.lst_noticias_resumen));
		// An entry with both dates shows "desde - hasta". Row 1 has only a start date and shows
		// just that date.
		assertEquals(hoy(-3) + " - " + hoy(27), texto(primera, R.id.lst_noticias_fecha));
		assertEquals(hoy(-10), texto(fila(lista, 1), R.id.lst_noticias_fecha));

		// mismo id máximo: no descarga (con el servidor parado no hay aviso de error)
		servir(null);
		// Clearing earlier toasts means a null latest toast shows that no download was attempted.
		ShadowToast.reset();
		TablonLista otraVez = abrir(TablonLista.class);
		esperarFilas(otraVez, 2);
		assertNull(ShadowToast.getLatestToast());

		// Row 1 opens TablonDetalle, where the missing end date hides fecha_hasta and only
		// "Desde:" is shown.
		ListView lv = otraVez.findViewById(R.id.lv_noticias);
		lv.performItemClick(fila(otraVez, 1), 1, 1);
		TablonDetalle detalle = abrir(TablonDetalle.class, siguiente(otraVez));
		assertEquals("Cambio de horario del Registro General", texto(detalle, R.id.txt_noticias_det_titular));
		assertEquals("Desde: " + hoy(-10), texto(detalle, R.id.txt_noticias_det_fecha_desde));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.txt_noticias_det_fecha_desde).getVisibility());
		assertEquals(View.GONE, detalle.findViewById(R.id.txt_noticias_det_fecha_hasta).getVisibility());
		WebView web = detalle.findViewById(R.id.txt_noticias_det_texto);
		assertEquals("Jueves de 16:30 a 19:00 h, con cita previa.", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void trasActualizarElTablonMuestraLoDescargadoYNoLaListaDeAntes() throws Exception {
		// After Actualizar has run against an edited tablon.xml, a fresh TablonLista must list its
		// single row instead of the two it listed before.
		esperarFilas(abrir(TablonLista.class), 2);
		File otros = copiaDeDatos();
		Files.write(new File(otros, "tablon.xml").toPath(), ("<tablon><noticia><id>12</id><titular>Solo una</titular>"
				+ "<resumen>R</resumen><fecha_desde/><fecha_hasta/><texto>T</texto></noticia></tablon>").getBytes(StandardCharsets.UTF_8));
		servir(otros);
		TramitesYActualizarTest.confirmarYEsperar(abrir(Actualizar.class));
		TablonLista lista = abrir(TablonLista.class);
		esperarFilas(lista, 1);
		assertEquals("Solo una", texto(fila(lista, 0), R.id.lst_noticias_titulo));
	}

	private NoticiasLista abrirNoticias(Actualidad actualidad) {
		actualidad.findViewById(R.id.imgBtnActNoticias).performClick();
		return abrir(NoticiasLista.class, siguiente(actualidad));
	}

	/**
	 * Returns the latest dialog Robolectric knows of. When the click opened none, this is an older
	 * dialog, which the refresh test relies on.
	 */
	private static AlertDialog pulsarRefrescar(Activity lista) {
		lista.findViewById(R.id.imgBtnRefrescarCab).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Waits until the list is visible, has an adapter and holds exactly filas rows. News and
	 * bulletin screens both use lv_noticias.
	 */
	private static void esperarFilas(Activity lista, int filas) {
		ListView lv = lista.findViewById(R.id.lv_noticias);
		esperarHasta(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getAdapter().getCount() == filas);
	}

	private static View fila(Activity lista, int posicion) {
		ListView lv = lista.findViewById(R.id.lv_noticias);
		// The row is built with no view to recycle, so it reflects only that position's data.
		return lv.getAdapter().getView(posicion, null, lv);
	}

	private static String texto(View vista, int id) {
		TextView t = vista.findViewById(id);
		return t.getText().toString();
	}

	private static String texto(Activity activity, int id) {
		return texto(activity.findViewById(android.R.id.content), id);
	}

	private static String texto(int idCadena) {
		return RuntimeEnvironment.getApplication().getString(idCadena);
	}

	/**
	 * Returns the date dias days from today as dd/MM/yyyy, so hoy(-3) is three days ago.
	 */
	private static String hoy(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dias);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	private static File carpetaApp() {
		return new File(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication()));
	}

	private static void escribirDatosApp(String nombre, String contenido) throws Exception {
		Files.write(new File(carpetaApp(), nombre).toPath(), contenido.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads a stored value straight from config.properties in the app files folder, with an empty
	 * string when the key is absent.
	 */
	private static String parametro(String clave) throws Exception {
		java.util.Properties p = new java.util.Properties();
		p.load(new java.io.FileInputStream(new File(carpetaApp(), "config.properties")));
		return p.getProperty(clave, "");
	}

	/**
	 * Only plain files are copied into a new temporary folder named datos. Subfolders of the stubs
	 * are left out.
	 */
	private File copiaDeDatos() throws Exception {
		File copia = temporal.newFolder("datos");
		for (File f : new File("stubs/datos").listFiles()) {
			if (f.isFile()) Files.copy(f.toPath(), new File(copia, f.getName()).toPath());
		}
		return copia;
	}
}
