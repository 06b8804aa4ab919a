/*
 * Shows a cinema's page in a WebView, loading with JavaScript enabled the address passed as the
 * "url" intent extra.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class CarteleraCineWeb extends ActivityGeneral {
	private final String TAG = CarteleraCineWeb.class.getSimpleName();

	// formulario:
	WebView wView;
	
	/**
	 * Set only from the "url" extra; it stays null when the intent carries no extras.
	 */
	String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			url = extras.getString("url");
		}
		
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "CARTELERA DE CINE");

		Toast.makeText(CarteleraCineWeb.this, R.string.espere_un_momento,
				Toast.LENGTH_LONG).show();

		// wView must already be bound to wv_cartelera_cine by bindPlantillaEspecifica before this
		// point, since it is used right after super.onCreate.
		WebSettings webSettings = wView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wView.loadUrl(url);
	}
	

	protected void bindPlantillaEspecifica() {
		wView = (WebView)findViewById(R.id.wv_cartelera_cine);
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.cartelera_cine_web;
	}
	
	/**
	 * No clickable views are handled on this screen.
	 */
	protected void onClickEspecifico(View v) {
	}
}
