/*
 * Checks the main menu under Robolectric: the launcher intent resolves to it, each button starts
 * its own screen, a first start with no saved configuration sends the user to the configuration
 * form, and back asks before closing. Screens are opened through PruebaApp.abrir, so the stub
 * server and the static configuration are reset first. Started intents are read with siguiente,
 * which takes them off the queue one at a time, so each assertion sees the intent from the step
 * just before it.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuPrincipalTest extends PruebaApp {

	@Test
	public void elLanzadorAbreElMenuPrincipalYCadaOpcionSuPantalla() throws Exception {
		// Saving the option before opening keeps the menu from redirecting to the configuration
		// form, so the first queued intent is the one the first click produces.
		guardarParametros("descargar_imagenes", "N");
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalmevia.android");
		assertEquals(MenuPrincipal.class.getName(), lanzador.getComponent().getClassName());

		MenuPrincipal menu = abrir(MenuPrincipal.class, lanzador);
		// "N" in the saved file must leave mostrarImagenes false once the menu has started.
		assertFalse(ConfiguracionVO.mostrarImagenes);

		int[] botones = { R.id.imgBtnMPActualidad, R.id.imgBtnMPTurismo, R.id.imgBtnMPInfoGeneral,
				R.id.imgBtnMPRefrescarContenidos, R.id.imgBtnMPConfiguracion };
		Class<?>[] pantallas = { Actualidad.class, Turismo.class, InfoGeneral.class, Actualizar.class,
				ConfiguracionForm.class };
		// Buttons and screens are paired by index, and each click's intent is taken right after
		// that click, so a missing or extra start would shift every later comparison.
		for (int i = 0; i < botones.length; i++) {
			menu.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), siguiente(menu).getComponent().getClassName());
		}
		// Online services is not an internal screen: it must leave as an ACTION_VIEW intent whose
		// data ends in the services page.
		menu.findViewById(R.id.imgBtnMPServiciosOnline).performClick();
		Intent web = siguiente(menu);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("servicios_online.asp"));
	}

	@Test
	public void alArrancarLeeLaOpcionDeImagenesOPideLaConfiguracion() throws Exception {
		// The app folder must not exist yet, so there is no config.properties; this is the
		// first-run case.
		assertFalse(new File(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication())).exists());
		MenuPrincipal primeraVez = abrir(MenuPrincipal.class);
		Intent configuracion = siguiente(primeraVez);
		assertEquals(ConfiguracionForm.class.getName(), configuracion.getComponent().getClassName());
		// The redirect marks itself with redirigirActualizacion "S", which the form receives
		// because it is opened with this same intent.
		assertEquals("S", configuracion.getStringExtra("redirigirActualizacion"));

		// Ticking the box and saving must write "S" to config.properties.
		ConfiguracionForm form = abrir(ConfiguracionForm.class, configuracion);
		((CheckBox) form.findViewById(R.id.chbDescargarImagenes)).setChecked(true);
		form.findViewById(R.id.btn_grabar).performClick();
		assertEquals("S", TramitesYActualizarTest.configGuardada().getProperty("descargar_imagenes"));

		// Resetting the static flag makes the next assertion prove that the second menu read it
		// from the file instead of inheriting it.
		ConfiguracionVO.mostrarImagenes = false;
		MenuPrincipal conOpcion = abrir(MenuPrincipal.class);
		assertTrue(ConfiguracionVO.mostrarImagenes);
		// With the option saved, the menu starts nothing on its own.
		assertEquals(null, siguiente(conOpcion));
	}

	@Test
	public void informacionGeneralAbreSusDocePantallas() throws Exception {
		InfoGeneral info = abrir(InfoGeneral.class);
		int[] botones = { R.id.imgBtnIncidenciasTrafico, R.id.imgBtnCursosFormacion, R.id.imgBtnFarmaciasGuardia,
				R.id.imgBtnSorteoCasaNino, R.id.imgBtnTelefonosInteres, R.id.imgBtnLineasAutobuses,
				R.id.imgBtnElTiempo, R.id.imgBtnCarteleraCine, R.id.imgBtnMercadillos, R.id.imgBtnAparcamientos,
				R.id.imgBtnWifi, R.id.imgBtnCalendarioLaboral };
		Class<?>[] pantallas = { IncidenciasTraficoLista.class, Cursos.class, FarmaciasLista.class,
				CasaNinoLista.class, TelefonosInteres.class, AutobusesCategoriasLineasLista.class, ElTiempo.class,
				CarteleraCineLista.class, Mercadillos.class, AparcamientosLista.class, WifiLista.class,
				CalendarioLaboral.class };
		// Same index pairing as the main menu, over the twelve general information buttons.
		for (int i = 0; i < botones.length; i++) {
			info.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), siguiente(info).getComponent().getClassName());
		}
	}

	@Test
	public void atrasEnElMenuPreguntaAntesDeCerrar() throws Exception {
		guardarParametros("descargar_imagenes", "N");
		MenuPrincipal menu = abrir(MenuPrincipal.class);
		// onKeyDown must consume back (return true) and leave the activity running until the
		// dialog is answered.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(menu.isFinishing());

		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("¿Desea salir de la aplicación?", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button finishes the menu, so the main looper is pumped until isFinishing
		// turns true, failing after 15 seconds.
		esperarHasta(menu::isFinishing);

		// Una pantalla destruida sale de la lista de las que se cierran
		ActivityController<Tramites> tramites = Robolectric.buildActivity(Tramites.class).setup();
		// Setting up an activity must add it to ActivityGeneral.alActivities and destroying it
		// must remove it; destroy returns the same controller, so get still yields that instance.
		assertTrue(ActivityGeneral.alActivities.contains(tramites.get()));
		assertFalse(ActivityGeneral.alActivities.contains(tramites.destroy().get()));
	}
}
