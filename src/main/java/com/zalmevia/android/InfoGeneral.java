/*
 * Menu screen that opens each general-information section from an image button. The activity is
 * the click listener for every button. onClickEspecifico turns the clicked view's id into a target
 * activity class and starts it, and ignores ids it does not know. The buttons are found in
 * bindPlantillaEspecifica, and onCreate attaches listeners to them right after super.onCreate, so
 * those fields must already be set by then. The back key opens MenuPrincipal with a new intent and
 * reports the key as handled.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * "Información general" menu: one button for each general-information screen.
 */
public class InfoGeneral extends ActivityGeneral {

	private final String TAG = InfoGeneral.class.getSimpleName();

	/* VIEWS */

	/* botones */
	ImageView bbIncidenciasTrafico;
	ImageView bbCursosFormacion;
	ImageView bbFarmaciasGuardia;
	ImageView bbSorteoCasaNino;
	ImageView bbTelefonosInteres;
	ImageView bbLineasAutobuses;
	ImageView bbElTiempo;
	ImageView bbCarteleraCine;
	ImageView bbMercadillos;
	ImageView bbAparcamientos;
	ImageView bbWifi;
	ImageView bbCalendarioLaboral;

	/* FIN VIEWS */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must leave every bb field filled through bindPlantillaEspecifica, because each listener
		// call below would otherwise hit a null field.
		super.onCreate(savedInstanceState);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN GENERAL");

		/* escuchar eventos */
		bbIncidenciasTrafico.setOnClickListener(this);
		bbCursosFormacion.setOnClickListener(this);
		bbFarmaciasGuardia.setOnClickListener(this);
		bbSorteoCasaNino.setOnClickListener(this);
		bbTelefonosInteres.setOnClickListener(this);
		bbLineasAutobuses.setOnClickListener(this);
		bbElTiempo.setOnClickListener(this);
		bbCarteleraCine.setOnClickListener(this);
		bbMercadillos.setOnClickListener(this);
		bbAparcamientos.setOnClickListener(this);
		bbWifi.setOnClickListener(this);
		bbCalendarioLaboral.setOnClickListener(this);
	}

	@Override
	protected void bindPlantillaEspecifica() {

		/* botones */
		bbIncidenciasTrafico = (ImageView) findViewById(R.id.imgBtnIncidenciasTrafico);
		bbCursosFormacion = (ImageView) findViewById(R.id.imgBtnCursosFormacion);
		bbFarmaciasGuardia = (ImageView) findViewById(R.id.imgBtnFarmaciasGuardia);
		bbSorteoCasaNino = (ImageView) findViewById(R.id.imgBtnSorteoCasaNino);
		bbTelefonosInteres = (ImageView) findViewById(R.id.imgBtnTelefonosInteres);
		bbLineasAutobuses = (ImageView) findViewById(R.id.imgBtnLineasAutobuses);
		bbElTiempo = (ImageView) findViewById(R.id.imgBtnElTiempo);
		bbCarteleraCine = (ImageView) findViewById(R.id.imgBtnCarteleraCine);
		bbMercadillos = (ImageView) findViewById(R.id.imgBtnMercadillos);
		bbAparcamientos = (ImageView) findViewById(R.id.imgBtnAparcamientos);
		bbWifi = (ImageView) findViewById(R.id.imgBtnWifi);
		bbCalendarioLaboral = (ImageView) findViewById(R.id.imgBtnCalendarioLaboral);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.info_general;
	}

	@Override
	protected void onClickEspecifico(View view) {
		// Stays null for any id not matched below, which makes the click a no-op.
		Class<?> destino = null;

		// The first matching branch wins. Each button id maps to exactly one screen, for example
		// imgBtnWifi to WifiLista.
		if (view.getId() == R.id.imgBtnIncidenciasTrafico) {
			destino = IncidenciasTraficoLista.class;
		} else if (view.getId() == R.id.imgBtnCursosFormacion) {
			destino = Cursos.class;
		} else if (view.getId() == R.id.imgBtnFarmaciasGuardia) {
			destino = FarmaciasLista.class;
		} else if (view.getId() == R.id.imgBtnSorteoCasaNino) {
			destino = CasaNinoLista.class;
		} else if (view.getId() == R.id.imgBtnTelefonosInteres) {
			destino = TelefonosInteres.class;
		} else if (view.getId() == R.id.imgBtnLineasAutobuses) {
			destino = AutobusesCategoriasLineasLista.class;
		} else if (view.getId() == R.id.imgBtnElTiempo) {
			destino = ElTiempo.class;
		} else if (view.getId() == R.id.imgBtnCarteleraCine) {
			destino = CarteleraCineLista.class;
		} else if (view.getId() == R.id.imgBtnMercadillos) {
			destino = Mercadillos.class;
		} else if (view.getId() == R.id.imgBtnAparcamientos) {
			destino = AparcamientosLista.class;
		} else if (view.getId() == R.id.imgBtnWifi) {
			destino = WifiLista.class;
		} else if (view.getId() == R.id.imgBtnCalendarioLaboral) {
			destino = CalendarioLaboral.class;
		}

		// An explicit intent with no extras is started for the chosen class.
		if (destino != null) {
			Intent intent = new Intent(this, destino);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventoManejado = false;
		//si se pulsa el botón back del móvil => ir al menú principal
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A new MenuPrincipal is started rather than returning to an earlier one.
			Intent intent = new Intent(this, MenuPrincipal.class);
			startActivity(intent);
			eventoManejado = true;
		} else {
			// Every key other than back gets the default handling, and its result is returned as
			// is.
			eventoManejado = super.onKeyDown(keyCode, event);
		}

		return eventoManejado;
	}

}
