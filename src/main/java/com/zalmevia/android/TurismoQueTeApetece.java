/*
 * Shows a screen of eleven image buttons, one per leisure category, and opens
 * TurismoQueTeApeteceLista for whichever button is tapped. The base ActivityGeneral drives the
 * screen through three overrides: getIdPlantillaEspecifica names the layout,
 * bindPlantillaEspecifica looks up the buttons in it, and onClickEspecifico handles their clicks.
 * onCreate registers the activity itself as every button's listener, so a single handler tells the
 * buttons apart by view id. The chosen category reaches the list only as the "categoria" string
 * extra.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class TurismoQueTeApetece extends ActivityGeneral{
	@SuppressWarnings("unused")
	private final String TAG = TurismoQueTeApetece.class.getSimpleName();
	/**
	 * One field per category button, assigned only in bindPlantillaEspecifica; they stay null
	 * until that method runs.
	 */
	ImageView bbBuceo;
	ImageView bbGolf;
	ImageView bbHidroterapia;
	ImageView bbHipica;
	ImageView bbTenis;
	ImageView bbPtoDeportivo;
	ImageView bbVela;
	ImageView bbPiraguismo;
	ImageView bbCharterNautico;
	ImageView bbDeportesMotor;
	ImageView bbMultiaventura;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    // The button fields are set only in bindPlantillaEspecifica, so they must already be bound
	    // when super.onCreate returns; otherwise the setOnClickListener calls below dereference
	    // null.
	    super.onCreate(savedInstanceState);
	    
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / QUE TE APETECE");

	    // Añadir controles de botones al evento onClick
		bbBuceo.setOnClickListener(this);
		bbGolf.setOnClickListener(this);
		bbHidroterapia.setOnClickListener(this);
		bbHipica.setOnClickListener(this);
		bbTenis.setOnClickListener(this);
		bbPtoDeportivo.setOnClickListener(this);
		bbVela.setOnClickListener(this);
		bbPiraguismo.setOnClickListener(this);
		bbCharterNautico.setOnClickListener(this);
		bbDeportesMotor.setOnClickListener(this);
		bbMultiaventura.setOnClickListener(this);
	}//onCreate
	
	/**
	 * Each id must exist in the layout from getIdPlantillaEspecifica: findViewById returns null
	 * for an absent id, and onCreate would then fail while registering that button's listener.
	 */
	@Override
	protected void bindPlantillaEspecifica(){
		// Asignar a variables los controles
		bbBuceo = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceBuceo);
		bbGolf = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceGolf);
		bbHidroterapia = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceHidroterapia);
		bbHipica = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceHipica);
		bbTenis = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceTenis);
		bbPtoDeportivo = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApetecePtoDeportivo);
		bbVela = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceVela);
		bbPiraguismo = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApetecePiraguismo);
		bbCharterNautico = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceCharterNautico);
		bbDeportesMotor = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceDeportesMotor);
		bbMultiaventura = (ImageView)findViewById(R.id.imgBtnTurismoQueTeApeteceMultiaventura);
	}//bindPlantillaEspecifica

	@Override
	protected int getIdPlantillaEspecifica(){
		
		// The turismo_que_apetece layout has to hold all eleven imgBtnTurismoQueTeApetece ids
		// looked up in bindPlantillaEspecifica.
		return R.layout.turismo_que_apetece;
	}//getIdPlantillaEspecifica
	
	/**
	 * Ids are checked in an else-if chain, and a click from any other view starts nothing. The
	 * extra is a readable label rather than the id name: the PtoDeportivo button sends "Puerto
	 * Deportivo", and Piragüismo and Chárter Náutico keep their accents, so whatever reads
	 * categoria receives these exact strings.
	 */
	@Override
	protected void onClickEspecifico(View view){
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceBuceo){
			// A fresh Intent is built per tap; tapping Vela, for example, starts
			// TurismoQueTeApeteceLista with categoria "Vela".
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Buceo");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceGolf){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Golf");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceHidroterapia){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Hidroterapia");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceHipica){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Hipica");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceTenis){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Tenis");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApetecePtoDeportivo){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Puerto Deportivo");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceVela){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Vela");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApetecePiraguismo){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Piragüismo");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceCharterNautico){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Chárter Náutico");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceDeportesMotor){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Deportes Motor");
			startActivity(i);
		} else
		if (view.getId() == R.id.imgBtnTurismoQueTeApeteceMultiaventura){
			Intent i = new Intent(this, TurismoQueTeApeteceLista.class);
			i.putExtra("categoria", "Multiaventura");
			startActivity(i);
		}
	}//onClickEspecifico
	
}//TurismoQueTeApetece
