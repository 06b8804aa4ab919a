/*
 * Exercises the procedures screens (census lookup and certificate request), the configuration form
 * and the content update screen against the stub server. The update tests run the main looper one
 * task at a time to record when each status icon shows the in-progress drawable, and compare that
 * order with ICONOS. Other checks cover files on disk: old photos kept or deleted depending on the
 * image option, new data written, and saved files left alone when a download fails. texto, visible
 * and icono read view state by id to keep assertions short.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class TramitesYActualizarTest extends PruebaApp {

	/** Los iconos de estado de Actualizar, en el orden en que el código los recorre. */
	static final int[] ICONOS = { R.id.imgEstadoActConfigGeneral, R.id.imgEstadoBorrarContenidoAnterior,
			R.id.imgEstadoActNoticias, R.id.imgEstadoActTablon, R.id.imgEstadoActPlayas,
			R.id.imgEstadoActOficinasTurismo, R.id.imgEstadoActDondeComer, R.id.imgEstadoActDondeDormir,
			R.id.imgEstadoActCartagenaEnTemporada, R.id.imgEstadoActQueTeApetece,
			R.id.imgEstadoActRutasTuristicas, R.id.imgEstadoActCursosFormacion, R.id.imgEstadoActFarmacias,
			R.id.imgEstadoActAutobuses, R.id.imgEstadoActSorteoCasaNino, R.id.imgEstadoActTelefonosInteres,
			R.id.imgEstadoActCastillosFortalezas, R.id.imgEstadoActGastronomia,
			R.id.imgEstadoActIncidenciasTrafico, R.id.imgEstadoActPuertoCulturas, R.id.imgEstadoActHorarios,
			R.id.imgEstadoActCarteleraCine, R.id.imgEstadoActMercadillos, R.id.imgEstadoActAparcamientos,
			R.id.imgEstadoActWifi, R.id.imgEstadoActCalendarioLaboral };

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int icono(Activity a, int id) {
		// Returns the resource id the ImageView's drawable was created from, so a test can compare
		// it with R.drawable constants instead of drawable objects.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tramitesSeAbrePorSuIntentYCadaBotonCargaSuFormularioWeb() throws Exception {
		Intent intent = new Intent().setClassName("com.zalmevia.android", "com.zalmevia.android.Tramites");
		// The screen must be exported so that it can be started by an explicit class name from
		// outside the app.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
		Tramites tramites = abrir(Tramites.class, intent);
		assertEquals("TRAMITES", texto(tramites, R.id.txt_migas));

		int[] botones = { R.id.imgBtnColegioElectoral, R.id.imgBtnVolanteEmpadronamiento };
		Class<?>[] formularios = { ColegioElectoralForm.class, VolanteEmpadronamientoForm.class };
		int[] webs = { R.id.wv_colegio, R.id.wv_volante };
		String[] paginas = { "iphone_colegioelectoral.asp", "iphone_volanteempadronamiento.asp" };
		// Paired by index: button, expected form, the form's WebView id and the page that WebView
		// must have loaded last.
		for (int i = 0; i < botones.length; i++) {
			tramites.findViewById(botones[i]).performClick();
			Intent siguiente = siguiente(tramites);
			assertEquals(formularios[i].getName(), siguiente.getComponent().getClassName());
			// Opening the form with the intent from the click keeps whatever extras it carried.
			Activity formulario = abrir(formularios[i].asSubclass(Activity.class), siguiente);
			WebView web = (WebView) formulario.findViewById(webs[i]);
			assertTrue(web.getSettings().getJavaScriptEnabled());
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(paginas[i]));
		}
	}

	@Test
	public void colegioElectoralMuestraLosDatosDelCensoOElMensajeDelServidor() throws Exception {
		// The DNI travels in the "dni" extra; for this one the stub server returns census data.
		ColegioElectoralResultado censado = abrir(ColegioElectoralResultado.class, conDni(ColegioElectoralResultado.class, "12345678Z"));
		// The data block shows only after the request returns, so the wait comes before checking
		// that the progress view is gone.
		esperarHasta(() -> visible(censado, R.id.ll_colegio_electoral_datos));
		assertFalse(visible(censado, R.id.viewProgreso));
		assertEquals("12345678Z", texto(censado, R.id.txt_colegio_electoral_resultado_dni));
		assertEquals("1", texto(censado, R.id.txt_colegio_electoral_resultado_distrito));
		assertEquals("3", texto(censado, R.id.txt_colegio_electoral_resultado_seccion));
		assertEquals("A", texto(censado, R.id.txt_colegio_electoral_resultado_mesa));
		assertEquals("CEIP Virgen del Puerto", texto(censado, R.id.txt_colegio_electoral_resultado_colegio));
		assertEquals("Calle del Faro 12", texto(censado, R.id.txt_colegio_electoral_resultado_direccion));
		assertEquals("Zalmevia", texto(censado, R.id.txt_colegio_electoral_resultado_poblacion));

		ColegioElectoralResultado ausente = abrir(ColegioElectoralResultado.class, conDni(ColegioElectoralResultado.class, "11111111H"));
		// For a DNI not in the census the data block never shows, so the wait is on the progress
		// view disappearing instead.
		esperarHasta(() -> !visible(ausente, R.id.viewProgreso));
		assertEquals("El DNI 11111111H no figura en el censo electoral de Zalmevia.",
				texto(ausente, R.id.txt_colegio_electoral_resultado_mensaje));
		assertFalse(visible(ausente, R.id.ll_colegio_electoral_datos));
	}

	static Intent conDni(Class<?> clase, String dni) {
		return new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("dni", dni);
	}

	@Test
	public void volanteMuestraLaRespuestaEnVerdeOElErrorEnRojo() throws Exception {
		Intent bueno = conDni(VolanteEmpadronamientoResultado.class, "45871236J").putExtra("motivo", "2")
				.putExtra("observaciones", "Matrícula del curso & comedor");
		// Built directly instead of through abrir, so the test holds its own controller for the
		// lifecycle replay further down.
		ActivityController<VolanteEmpadronamientoResultado> controlador = Robolectric.buildActivity(VolanteEmpadronamientoResultado.class, bueno).setup();
		VolanteEmpadronamientoResultado volante = controlador.get();
		esperarHasta(() -> visible(volante, R.id.txt_volante_res_mensaje));
		TextView mensaje = (TextView) volante.findViewById(R.id.txt_volante_res_mensaje);
		// The request number varies, so it is matched with \d+; the motivo must appear by its name
		// rather than the code sent, and observations with & must come back unchanged.
		assertTrue(mensaje.getText().toString(), mensaje.getText().toString().matches(
				"Solicitud nº \\d+ registrada: volante de empadronamiento de Andrés Navarro Gil por el motivo "
						+ "«Escolarización»\\. Observaciones: Matrícula del curso & comedor"));
		assertEquals(volante.getResources().getColor(R.color.color_ok), mensaje.getCurrentTextColor());
		assertFalse(visible(volante, R.id.viewProgreso));

		Intent malo = conDni(VolanteEmpadronamientoResultado.class, "45871236J").putExtra("motivo", "9")
				.putExtra("observaciones", "");
		VolanteEmpadronamientoResultado rechazado = abrir(VolanteEmpadronamientoResultado.class, malo);
		esperarHasta(() -> visible(rechazado, R.id.txt_volante_res_mensaje));
		TextView error = (TextView) rechazado.findViewById(R.id.txt_volante_res_mensaje);
		// Motivo "9" is rejected by the server, and the text must then use color_ko.
		assertEquals("El motivo 9 no es ninguno de los motivos admitidos.", error.getText().toString());
		assertEquals(rechazado.getResources().getColor(R.color.color_ko), error.getCurrentTextColor());

		// Al volver a la pantalla o girarla no se repite la solicitud (con el servidor parado daría error)
		servir(null);
		// With the server stopped, any repeated request would fail and turn the message red, so
		// the colour still being color_ok below proves no new request was made.
		Configuration girada = new Configuration(volante.getResources().getConfiguration());
		girada.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// pause through resume mimics leaving and returning to the screen, then a change to
		// landscape follows; assertSame proves the activity was not recreated, so mensaje is still
		// the view on screen.
		controlador.pause().stop().restart().start().resume().configurationChange(girada);
		assertSame(volante, controlador.get());
		// One second of pumping gives any repeated request time to finish before the colour is
		// checked.
		long fin = System.currentTimeMillis() + 1000;
		esperarHasta(() -> System.currentTimeMillis() > fin);
		assertEquals(volante.getResources().getColor(R.color.color_ok), mensaje.getCurrentTextColor());
	}

	static Properties configGuardada() throws Exception {
		Properties p = new Properties();
		// Path and file name are joined with no separator, so this relies on
		// getPathFicherosAplicacion ending in one.
		p.load(new FileInputStream(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication()) + "config.properties"));
		return p;
	}

	@Test
	public void configuracionMuestraYGrabaLaOpcionDeImagenes() throws Exception {
		// Starting from "S" means the checkbox must already be ticked when the form opens.
		guardarParametros("descargar_imagenes", "S");
		MenuPrincipal menu = abrir(MenuPrincipal.class);
		menu.findViewById(R.id.imgBtnMPConfiguracion).performClick();
		ConfiguracionForm form = abrir(ConfiguracionForm.class, siguiente(menu));
		CheckBox imagenes = (CheckBox) form.findViewById(R.id.chbDescargarImagenes);
		assertTrue(imagenes.isChecked());

		imagenes.setChecked(false);
		form.findViewById(R.id.btn_grabar).performClick();
		// Saving writes "N", updates the static flag at once, and swaps the form panel for the
		// final panel.
		assertEquals("N", configGuardada().getProperty("descargar_imagenes"));
		assertFalse(ConfiguracionVO.mostrarImagenes);
		assertTrue(visible(form, R.id.llFinal));
		assertFalse(visible(form, R.id.llFormulario));
		// With images off nothing must be started after saving, unlike the first-run case; the
		// one-second wait gives a delayed start time to show up.
		long fin = System.currentTimeMillis() + 1000;
		esperarHasta(() -> System.currentTimeMillis() > fin);
		assertNull(siguiente(form));

		// Back is consumed and returns by starting the main menu.
		assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MenuPrincipal.class.getName(), siguiente(form).getComponent().getClassName());
	}

	@Test
	public void laPrimeraVezConfiguracionLlevaAActualizarQueGuardaLasFotos() throws Exception {
		// With images on, the update must keep the photo already stored; in
		// actualizarRefrescaTodoEnOrden, with images off, it is deleted.
		File foto = fotoAntigua();
		// No config file exists yet, so the menu's redirect to the form is the first queued
		// intent.
		MenuPrincipal menu = abrir(MenuPrincipal.class);
		ConfiguracionForm form = abrir(ConfiguracionForm.class, siguiente(menu));
		CheckBox imagenes = (CheckBox) form.findViewById(R.id.chbDescargarImagenes);
		assertFalse(imagenes.isChecked());

		imagenes.setChecked(true);
		form.findViewById(R.id.btn_grabar).performClick();
		assertEquals("S", configGuardada().getProperty("descargar_imagenes"));
		assertTrue(ConfiguracionVO.mostrarImagenes);
		Intent[] actualizar = new Intent[1];
		// The jump to Actualizar is started from posted work, so this polls; the one-element array
		// carries the value out of the lambda, which can only capture effectively final locals.
		esperarHasta(() -> (actualizar[0] = siguiente(form)) != null);
		assertEquals(Actualizar.class.getName(), actualizar[0].getComponent().getClassName());
		// This extra tells Actualizar it was reached from the configuration form.
		assertEquals("S", actualizar[0].getStringExtra("redirigidoDesdeConfiguracion"));

		Actualizar act = abrir(Actualizar.class, actualizar[0]);
		confirmarYEsperar(act);
		assertTrue(visible(act, R.id.imgOK));
		assertTrue(foto.exists());
	}

	static File fotoAntigua() throws Exception {
		File carpeta = new File(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication()), "Noticias");
		carpeta.mkdirs();
		// An empty file named "999" under Noticias; createNewFile returns false if it already
		// exists, which fails the test.
		File foto = new File(carpeta, "999");
		assertTrue(foto.createNewFile());
		return foto;
	}

	/** Pulsa SI y ejecuta uno a uno los avisos del hilo; devuelve los iconos en el orden en que se vieron en posición. */
	static List<Integer> confirmarYEsperar(Actualizar act) throws Exception {
		// The confirmation is the latest dialog because Actualizar shows it when it opens.
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Se actualizarán todos los contenidos. ¿Continuar?", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<Integer> enPosicion = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long fin = System.currentTimeMillis() + 60000;
		// One task runs per pass instead of idle(), which would run everything at once, so each
		// intermediate icon state can be seen. The loop sleeps 5 ms while the queue is empty and
		// the background work runs, and gives up after 60 s, when the assertion below fails.
		while (!visible(act, R.id.ll_actualizacion_terminada) && System.currentTimeMillis() < fin) {
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			for (int id : ICONOS) {
				// Icons are recorded the first time they show img_posicion and repeats are
				// skipped, so the list gives the order in which steps started.
				if (icono(act, id) == R.drawable.img_posicion && !enPosicion.contains(id)) enPosicion.add(id);
			}
		}
		assertTrue(visible(act, R.id.ll_actualizacion_terminada));
		return enPosicion;
	}

	@Test
	public void actualizarRefrescaTodoEnOrdenYOcultaLaListaAlTerminar() throws Exception {
		File foto = fotoAntigua();
		// Images off: the update is expected to delete the old photo.
		guardarParametros("descargar_imagenes", "N");
		MenuPrincipal menu = abrir(MenuPrincipal.class);
		menu.findViewById(R.id.imgBtnMPRefrescarContenidos).performClick();
		Actualizar act = abrir(Actualizar.class, siguiente(menu));
		List<Integer> enPosicion = confirmarYEsperar(act);

		List<Integer> orden = new ArrayList<>();
		for (int id : ICONOS) {
			orden.add(id);
			// Every step must end in img_ok; the resource entry name makes a failure message say
			// which step it was.
			assertEquals(act.getResources().getResourceEntryName(id), R.drawable.img_ok, icono(act, id));
		}
		// Equal to ICONOS order means every step was seen in progress, in that order; a new update
		// step must be added to ICONOS at the place it runs.
		assertEquals(orden, enPosicion);
		assertEquals("ACTUALIZACIÓN TERMINADA", texto(act, R.id.txt_actualizacion_terminada));
		assertTrue(visible(act, R.id.imgOK));
		assertFalse(visible(act, R.id.imgError));
		// On full success the step list and both progress views are hidden.
		assertFalse(visible(act, R.id.llItemsActualizacion));
		assertFalse(visible(act, R.id.viewProgreso));
		assertFalse(visible(act, R.id.viewProgresoBottom));
		assertFalse(foto.exists());
		// calendarioLaboral.xml, from the last step, must be written into the app folder.
		assertTrue(new File(ActivityGeneral.getPathFicherosAplicacion(act), "calendarioLaboral.xml").exists());
	}

	@Test
	public void volverAActualizarMientrasActualizaNoOfreceOtraActualizacion() throws Exception {
		// Built directly; the dialog shown at start is confirmed, then the screen leaves and
		// returns while the update runs.
		ActivityController<Actualizar> pantalla = Robolectric.buildActivity(Actualizar.class).setup();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pantalla.pause().stop().restart().start().resume();
		// The same dialog still being the latest proves that returning did not ask again.
		assertSame(dialogo, ShadowAlertDialog.getLatestDialog());
		esperarHasta(() -> visible(pantalla.get(), R.id.ll_actualizacion_terminada));
		assertTrue(visible(pantalla.get(), R.id.imgOK));
	}

	@Test
	public void actualizarConElServidorCaidoMarcaLosErroresYSinConexionNoPregunta() throws Exception {
		// With the server stopped before the screen opens, every download fails.
		servir(null);
		// Lo guardado antes no se sustituye por el error
		String[] guardados = { "telefonos.xml", "mercadillos.xml", "calendarioLaboral.xml" };
		File carpeta = new File(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication()));
		carpeta.mkdirs();
		// Files written beforehand hold a marker that must still be there after the failed update,
		// so a failed download does not overwrite saved data.
		for (String f : guardados) Files.write(new File(carpeta, f).toPath(), "<guardado/>".getBytes());
		Actualizar caido = abrir(Actualizar.class);
		confirmarYEsperar(caido);
		for (String f : guardados) assertEquals(f, "<guardado/>", new String(Files.readAllBytes(new File(carpeta, f).toPath())));
		for (int id : ICONOS) {
			// Every step must end in img_ko.
			assertEquals(caido.getResources().getResourceEntryName(id), R.drawable.img_ko, icono(caido, id));
		}
		assertEquals("SE HAN PRODUCIDO ALGUNOS ERRORES EN LA ACTUALIZACIÓN. VUELVA A INTENTARLO.",
				texto(caido, R.id.txt_actualizacion_terminada));
		assertEquals(caido.getResources().getColor(R.color.color_ko),
				((TextView) caido.findViewById(R.id.txt_actualizacion_terminada)).getCurrentTextColor());
		assertTrue(visible(caido, R.id.imgError));
		assertFalse(visible(caido, R.id.imgOK));
		// Unlike on success, the step list stays visible after errors, so the user sees which
		// steps failed.
		assertTrue(visible(caido, R.id.llItemsActualizacion));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the no-connection message, offers no
		// confirmation and hides the step list.
		shadowOf(cm).setActiveNetworkInfo(null);
		Actualizar sinRed = abrir(Actualizar.class);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("NO SE HA DETECTADO NINGUNA CONEXIÓN A INTERNET. NO SE PUEDEN ACTUALIZAR LOS CONTENIDOS.",
				texto(sinRed, R.id.txt_actualizacion_terminada));
		assertTrue(visible(sinRed, R.id.imgError));
		assertFalse(visible(sinRed, R.id.llItemsActualizacion));
	}
}
