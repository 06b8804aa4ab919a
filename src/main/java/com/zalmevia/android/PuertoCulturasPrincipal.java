/*
 * Shows eleven image buttons, each of which opens PuertoCulturasDetalle for a fixed centro key.
 * The buttons are assigned in bindPlantillaEspecifica and registered as click targets in onCreate
 * after super.onCreate, so they must be bound by then. onClickEspecifico maps the clicked view id
 * to its key. Unlike PuertoCulturasCentros, this screen reads and forwards no tipo_informacion, so
 * its breadcrumb never carries an information type.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class PuertoCulturasPrincipal extends ActivityGeneral {
	private final String TAG = PuertoCulturasPrincipal.class.getSimpleName();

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / PTO CULTURAS");

		// Each call needs its field already set by bindPlantillaEspecifica; a button id absent
		// from puerto_culturas_principal leaves a null field and fails here.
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
		// Layout that must hold all eleven button ids bound above.
		return R.layout.puerto_culturas_principal;
	}

	@Override
	protected void onClickEspecifico(View view) {
		// Each button sends the same key as in PuertoCulturasCentros; for example,
		// imgBtnCasaFortuna sends 5 and the detail screen shows the record with id "5". Only
		// centro is put in the intent, the only extra PuertoCulturasDetalle reads, and a click on
		// any other view matches no branch and does nothing.
		if (view.getId() == R.id.imgBtnMurallaPunica) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			// These keys are record ids, not positions. Changing one makes the button open another
			// record, or none when no record has that id; the detail screen then keeps showing the
			// number.
			intent.putExtra("centro",2);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnMuseoTeatroRomano) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",1);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnCasaFortuna) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",5);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnAugvsteum) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",3);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnForoRomano) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",21);
			startActivity(intent);
		} else if (view.getId() == R.id.imgBtnCastilloConcepcion) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",7);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnAscensorPanoramico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",6);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnMuseoGuerraCivil) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",8);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnFuerteNavidad) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",9);
			startActivity(intent);			
		} else if (view.getId() == R.id.imgBtnBarcoTuristico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",10);
			startActivity(intent);	
		} else if (view.getId() == R.id.imgBtnBusTuristico) {
			Intent intent = new Intent(this,PuertoCulturasDetalle.class);
			intent.putExtra("centro",11);
			startActivity(intent);
		}
	}
}
