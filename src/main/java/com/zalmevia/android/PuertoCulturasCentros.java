/*
 * Shows eleven image buttons and opens PuertoCulturasDetalle for the one tapped, passing a numeric
 * centro key and the information type this screen itself received. onCreate reads tipo_informacion
 * from the launching intent and builds the breadcrumb from it. The button fields must already be
 * assigned by bindPlantillaEspecifica, because onCreate registers this activity as their click
 * listener right after super.onCreate. onClickEspecifico maps each clicked view id to a fixed key,
 * which PuertoCulturasDetalle matches against the record ids it reads from its XML file.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class PuertoCulturasCentros extends ActivityGeneral {
	private final String TAG = PuertoCulturasCentros.class.getSimpleName();

	ImageView bbMurallaPunica;
	ImageView bbMuseoTeatroRomano;
	ImageView bbCasaFortuna;
	ImageView bbAugvsteum;
	ImageView bbForoRomano;
	ImageView bbCastilloConcepcion;
	ImageView bbAscensorPanoramico;
	ImageView bbMuseoGuerraCivil;
	ImageView bbFuerteNavidad;
	ImageView bbBarcoTuristico;
	ImageView bbBusTuristico;
	
	/**
	 * Information type taken from the launching intent; it is forwarded unchanged, null included,
	 * to every detail screen opened from here.
	 */
	String tipoInformacion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first: the button fields are only assigned in bindPlantillaEspecifica, and
		// each setOnClickListener call below throws NullPointerException on a field still null.
		super.onCreate(savedInstanceState);

		bbMurallaPunica.setOnClickListener(this);
		bbMuseoTeatroRomano.setOnClickListener(this);
		bbCasaFortuna.setOnClickListener(this);
		bbAugvsteum.setOnClickListener(this);
		bbForoRomano.setOnClickListener(this);
		bbCastilloConcepcion.setOnClickListener(this);
		bbAscensorPanoramico.setOnClickListener(this);
		bbMuseoGuerraCivil.setOnClickListener(this);
		bbFuerteNavidad.setOnClickListener(this);
		bbBarcoTuristico.setOnClickListener(this);
		bbBusTuristico.setOnClickListener(this);
		
		// tipoInformacion stays null when the intent carries no extras or no "tipo_informacion".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tipoInformacion = extras.getString("tipo_informacion");
		}		

		// The breadcrumb ends with the information type in upper case, when there is one.
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / PTO CULTURAS" + (tipoInformacion == null ? "" : " / " + tipoInformacion.toUpperCase()));
		
	}

	@Override
	protected void bindPlantillaEspecifica() {
		bbMurallaPunica = (ImageView) findViewById(R.id.imgBtnMurallaPunica);
		bbMuseoTeatroRomano = (ImageView) findViewById(R.id.imgBtnMuseoTeatroRomano);
		bbCasaFortuna = (ImageView) findViewById(R.id.imgBtnCasaFortuna);
		bbAugvsteum = (ImageView) findViewById(R.id.imgBtnAugvsteum);
		bbForoRomano = (ImageView) findViewById(R.id.imgBtnForoRomano);
		bbCastilloConcepcion = (ImageView) findViewById(R.id.imgBtnCastilloConcepcion);
		bbAscensorPanoramico = (ImageView) findViewById(R.id.imgBtnAscensorPanoramico);
		bbMuseoGuerraCivil = (ImageView) findViewById(R.id.imgBtnMuseoGuerraCivil);
		bbFuerteNavidad = (ImageView) findViewById(R.id.imgBtnFuerteNavidad);
		bbBarcoTuristico = (ImageView) findViewById(R.id.imgBtnBarcoTuristico);
		bbBusTuristico = (ImageView) findViewById(R.id.imgBtnBusTuristico);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		// Layout that must contain all eleven button ids bound above; an absent id leaves its
		// field null and onCreate then fails while registering listeners.
		return R.layout.puerto_culturas_centros;
	}

	@Override
	protected void onClickEspecifico(View view) {
		// Every branch builds the same intent and differs only in the centro key. For example,
		// tapping imgBtnForoRomano sends 21, so the detail screen shows the record whose id is
		// "21" and the image file named 21. A view id that matches no branch is ignored.
		if (view.getId() == R.id.imgBtnMurallaPunica) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			// Keys do not follow button order (2, 1, 5, 3, 21, ...), so reordering branches
			// changes nothing, but editing a number opens a different record.
			intent.putExtra("centro",2);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnMuseoTeatroRomano) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",1);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnCasaFortuna) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",5);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnAugvsteum) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",3);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnForoRomano) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",21);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnCastilloConcepcion) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",7);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnAscensorPanoramico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion", tipoInformacion);
			intent.putExtra("centro",6);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnMuseoGuerraCivil) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion",tipoInformacion);
			intent.putExtra("centro",8);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnFuerteNavidad) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion",tipoInformacion);
			intent.putExtra("centro",9);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnBarcoTuristico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion",tipoInformacion);
			intent.putExtra("centro",10);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnBusTuristico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("tipo_informacion",tipoInformacion);
			intent.putExtra("centro",11);
			startActivity(intent);			
		}
	}
}
