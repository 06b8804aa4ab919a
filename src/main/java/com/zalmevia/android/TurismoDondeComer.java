/*
 * Menu screen whose two image buttons open TurismoDondeComerLista, one for the city and one for
 * the surrounding area. The choice is passed as the "localizacion" extra, set to "Ciudad" or
 * "Alrededores". The buttons are bound in bindPlantillaEspecifica and use this activity as their
 * click listener. Before starting the list, the matching static record array is checked; if it is
 * still null, a short wait toast is shown, and the list is started anyway.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class TurismoDondeComer extends ActivityGeneral {

	@SuppressWarnings("unused")
	private final String TAG = TurismoDondeComer.class.getSimpleName(); 
	
	ImageView bbDondeComerCiudad;
	ImageView bbDondeComerAlrededores;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE COMER");
		
		// The buttons must already be bound at this point, because a null field here would throw.
		bbDondeComerCiudad.setOnClickListener(this);
		bbDondeComerAlrededores.setOnClickListener(this);
	}
	
	/**
	 * Inicialización de las vistas especificas de cada layout
	 */
	@Override
	protected void bindPlantillaEspecifica() {
		bbDondeComerCiudad = (ImageView) findViewById(R.id.imgBtnTurismoDondeComerCiudad);
		bbDondeComerAlrededores = (ImageView) findViewById(R.id.imgBtnTurismoDondeComerAlrededores);
	}
	
	/**
	 * metodo getIdPlantilla, devuelve el identificador del recurso layout que se cargará en ActivityGeneral
	 * @return R.layout.nombre_layout_especifico
	 */
	@Override
	protected int getIdPlantillaEspecifica(){
		return R.layout.turismo_donde_comer;
	}
	
	@Override
	protected void onClickEspecifico(View view) {
		
		if(view.getId() == R.id.imgBtnTurismoDondeComerCiudad) {
			
        	// A null array means that area's records aren't there yet. The toast only informs the
        	// user, and the list opens either way.
        	if(TurismoDondeComerLista.aRegistrosCiudad==null){
    			Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
    		}
    		Intent intent = new Intent(this,TurismoDondeComerLista.class);
    		// The two branches differ only in this string and in which static array is checked.
    		intent.putExtra("localizacion","Ciudad");
    		startActivity(intent);
			
		}else if(view.getId() == R.id.imgBtnTurismoDondeComerAlrededores) {
			if(TurismoDondeComerLista.aRegistrosAlrededores==null){
    			Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
    		}
    		Intent intent = new Intent(this,TurismoDondeComerLista.class);
    		intent.putExtra("localizacion","Alrededores");
    		startActivity(intent);
			
		}
		
	}
}
