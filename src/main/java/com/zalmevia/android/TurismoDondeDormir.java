/*
 * Menu screen with two image buttons, both opening TurismoDondeDormirLista: one with localizacion
 * "Ciudad", the other with "Alrededores". Before opening, it checks that screen's static cache for
 * the chosen area. A null cache shows the espere_un_momento toast.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class TurismoDondeDormir extends ActivityGeneral {

	ImageView bbDondeDormirCiudad;
	ImageView bbDondeDormirAlrededores;
	
	private final String TAG = TurismoDondeDormir.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE DORMIR" );
        
        // The buttons are used right after super.onCreate, so bindPlantillaEspecifica must have
        // bound them by then.
        bbDondeDormirCiudad.setOnClickListener(this);
        bbDondeDormirAlrededores.setOnClickListener(this);
	}

	@Override
	protected void bindPlantillaEspecifica() {
		bbDondeDormirCiudad = (ImageView) findViewById(R.id.imgBtnTurismoDondeDormirCiudad);
		bbDondeDormirAlrededores = (ImageView) findViewById(R.id.imgBtnTurismoDondeDormirAlrededores);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_donde_dormir;
	}
	
	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnTurismoDondeDormirCiudad){
			// The toast is only a notice; the list screen is opened in both cases, with or without
			// cached data.
			if(TurismoDondeDormirLista.aRegistrosCiudad == null)
				Toast.makeText(this,  R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
			
			Intent i = new Intent(TurismoDondeDormir.this,
					com.zalmevia.android.TurismoDondeDormirLista.class);
			i.putExtra("localizacion", "Ciudad");
			startActivity(i);
		}else if (view.getId() == R.id.imgBtnTurismoDondeDormirAlrededores){
			if(TurismoDondeDormirLista.aRegistrosAlrededores == null)
				Toast.makeText(this,  R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
			
			Intent i = new Intent(TurismoDondeDormir.this,
					com.zalmevia.android.TurismoDondeDormirLista.class);
			i.putExtra("localizacion", "Alrededores");
			startActivity(i);
		}		
	}

}
