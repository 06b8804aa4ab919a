/*
 * Screen with three image buttons: one starts NoticiasLista, one opens an agenda web page through
 * an ACTION_VIEW intent, and one starts TablonLista. The layout comes from
 * getIdPlantillaEspecifica and the buttons are looked up in bindPlantillaEspecifica. onCreate
 * registers the activity itself as listener on those fields, so they must already be bound once
 * super.onCreate returns. The back key is redirected to MenuPrincipal.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class Actualidad extends ActivityGeneral {

	private final String TAG = Actualidad.class.getSimpleName();

	/* VIEWS */

	/* botones */
	ImageView bbNoticias;
	ImageView bbAgenda;
	ImageView bbTablon;

	/* FIN VIEWS */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOpcionActivaMenuPrincipal("ACTUALIDAD", "ACTUALIDAD");

		/* escuchar eventos */
		bbNoticias.setOnClickListener(this);
		bbAgenda.setOnClickListener(this);
		bbTablon.setOnClickListener(this);
	}

	@Override
	protected void bindPlantillaEspecifica() {

		/* botones */
		bbNoticias = (ImageView) findViewById(R.id.imgBtnActNoticias);
		bbAgenda = (ImageView) findViewById(R.id.imgBtnAgenda);
		bbTablon = (ImageView) findViewById(R.id.imgBtnTablon);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.actualidad;
	}

	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnActNoticias) {
			// While NoticiasLista.aNoticias is still null only a short wait notice is shown;
			// NoticiasLista is started in both cases.
			if (NoticiasLista.aNoticias == null) {
				Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
			}
			
			Intent intent = new Intent(this, NoticiasLista.class);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnAgenda) {
			Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.municipio.example/versionmovil/agenda_menu.asp"));
			startActivity(i); 
		} else if (view.getId() == R.id.imgBtnTablon) {
			Intent intent = new Intent(this, TablonLista.class);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventoManejado = false;
		// Back starts MenuPrincipal and reports the key as handled, so the superclass's back
		// handling is skipped; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MenuPrincipal.class);
			startActivity(intent);
			eventoManejado = true;
		} else {
			eventoManejado = super.onKeyDown(keyCode, event);
		}

		return eventoManejado;
	}

}
