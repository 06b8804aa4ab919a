/*
 * Shows a remote form page inside an embedded WebView with JavaScript on. It marks the TRAMITES
 * menu entry as active and tells the user to wait while the page loads.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class VolanteEmpadronamientoForm extends ActivityGeneral {

	private final String TAG = VolanteEmpadronamientoForm.class
			.getSimpleName();

	/**
	 * Set by bindPlantillaEspecifica; onCreate uses it right after super.onCreate, so it must be
	 * bound by then.
	 */
	WebView wView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOpcionActivaMenuPrincipal("TRAMITES",
				"TR\u00C1MITES / VOLANTE EMPADRONAMIENTO");

		Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG)
				.show();

		WebSettings webSettings = wView.getSettings();
		// Enabled before loadUrl so the page's scripts run from the first load.
		webSettings.setJavaScriptEnabled(true);
		wView.loadUrl("http://tramites.example/portalwap/servicios/iphone_volanteempadronamiento.asp");

	}

	@Override
	protected void onClickEspecifico(View view) {

	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.volante_empadronamiento_web;
	}

	@Override
	protected void bindPlantillaEspecifica() {
		// This is the only assignment of wView; if the layout lacks wv_volante, onCreate fails on
		// getSettings.
		wView = (WebView) findViewById(R.id.wv_volante);
	}

}
