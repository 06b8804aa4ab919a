/*
 * Menu of route categories. Each image button opens TurismoRutasLista with a fixed category string
 * as the "categoria" extra. The buttons are looked up in bindPlantillaEspecifica, and their clicks
 * arrive through onClickEspecifico.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class TurismoRutas extends ActivityGeneral {

	private final String TAG = TurismoRutas.class.getSimpleName();
	ImageView bbArqueologico;
	ImageView bbBarroco;
	ImageView bbModernista;
	ImageView bbContemporaneo;
	ImageView bbRutaLiteraria;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / RUTAS E ITINERARIOS");
		// These fields are assigned only in bindPlantillaEspecifica, so that method has to have
		// run before these calls.
		bbArqueologico.setOnClickListener(this);
		bbBarroco.setOnClickListener(this);
		bbModernista.setOnClickListener(this);
		bbContemporaneo.setOnClickListener(this);
		bbRutaLiteraria.setOnClickListener(this);
	}

	@Override
	protected void bindPlantillaEspecifica() {
		bbArqueologico = (ImageView) findViewById(R.id.imgBtnTurismoRutasArqueologico);
		bbBarroco = (ImageView) findViewById(R.id.imgBtnTurismoRutasBarroco);
		bbModernista = (ImageView) findViewById(R.id.imgBtnTurismoRutasModernista);
		bbContemporaneo = (ImageView) findViewById(R.id.imgBtnTurismoRutasContemporaneo);
		bbRutaLiteraria = (ImageView) findViewById(R.id.imgBtnTurismoRutasLiteraria);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_rutas;
	}

	// Escuchamos el evento Click sobre las imagenes
	// Los eventos están identificados por la id
	// Cada uno abre la lista de rutas pasando en el putExtra una
	// categoría, a partir de la cual se recupera la información a mostrar.
	@Override
	protected void onClickEspecifico(View view) {
		// The string is passed on unchanged, accents and spaces included, as the categoria extra.
		// A click on any other view id does nothing.
		if (view.getId() == R.id.imgBtnTurismoRutasArqueologico) {
			Intent intentRegistro = new Intent(TurismoRutas.this, TurismoRutasLista.class);
			intentRegistro.putExtra("categoria", "Arqueológico");
			startActivity(intentRegistro);
		} else if (view.getId() == R.id.imgBtnTurismoRutasBarroco) {
			Intent intentRegistro = new Intent(TurismoRutas.this, TurismoRutasLista.class);
			intentRegistro.putExtra("categoria", "Barroco");
			startActivity(intentRegistro);
		} else if (view.getId() == R.id.imgBtnTurismoRutasModernista) {
			Intent intentRegistro = new Intent(TurismoRutas.this, TurismoRutasLista.class);
			intentRegistro.putExtra("categoria", "Modernista");
			startActivity(intentRegistro);
		} else if (view.getId() == R.id.imgBtnTurismoRutasContemporaneo) {
			Intent intentRegistro = new Intent(TurismoRutas.this, TurismoRutasLista.class);
			intentRegistro.putExtra("categoria", "Contemporáneo");
			startActivity(intentRegistro);
		} else if (view.getId() == R.id.imgBtnTurismoRutasLiteraria) {
			Intent intentRegistro = new Intent(TurismoRutas.this, TurismoRutasLista.class);
			intentRegistro.putExtra("categoria", "Ruta Literaria");
			startActivity(intentRegistro);
		}
	}

}
