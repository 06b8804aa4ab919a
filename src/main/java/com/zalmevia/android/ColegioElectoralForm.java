/*
 * Shows the electoral-college lookup as a web page inside the screen's WebView, with JavaScript
 * enabled, after a please-wait toast.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

/***************************************************************
* DESCRIPCION: Clase java para la gestión de la
* consulta del colegio electoral
***************************************************************/
public class ColegioElectoralForm extends ActivityGeneral {

	private final String TAG = ColegioElectoralForm.class.getSimpleName();
	
	WebView wView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setOpcionActivaMenuPrincipal("TRAMITES", "TRÁMITES / COLEGIO ELECTORAL");
		
		Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG).show();
		
		// wView is only assigned in bindPlantillaEspecifica, so that binding must already have run
		// by the time super.onCreate returns.
		WebSettings webSettings = wView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  

		wView.loadUrl("http://www.ayuntamiento.example/portalwap/servicios/iphone_colegioelectoral.asp");
	}
	
	@Override
	protected void bindPlantillaEspecifica() {
		wView = (WebView)findViewById(R.id.wv_colegio);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.colegio_electoral_web;
	}
	
	@Override
	protected void onClickEspecifico(View v) {
		
	}
}
