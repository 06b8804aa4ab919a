/*
 * Shows a web page inside a WebView under the EL TIEMPO menu title, after a toast asking the user
 * to wait. The WebView is assigned only in bindPlantillaEspecifica, so it must be bound before
 * onCreate configures it after super.onCreate. Clicks are ignored.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class ElTiempo extends ActivityGeneral {
	private final String TAG = ElTiempo.class.getSimpleName();
	WebView wView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Especificar qué elemento del menu principal está activo
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "EL TIEMPO");		

		//Mostrar un Toast espere un momento
		Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG).show();

		// Activamos JavaScript
		WebSettings webSettings = wView.getSettings();
		// Settings are changed before loadUrl so that the first page load already runs its
		// scripts.
		webSettings.setJavaScriptEnabled(true);

		// Cargamos una página web.
		wView.loadUrl("http://wwwe.ayuntamiento.example/portalwap/servicios/getTiempoCT.asp");

	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.el_tiempo;
	}

	@Override
	protected void bindPlantillaEspecifica() {
		//En este método ponemos todos los findviewbyid 
		wView = (WebView) findViewById(R.id.wv_el_tiempo);
	}

	@Override
	protected void onClickEspecifico(View v) {
		//No hacemos nada
	}
}
