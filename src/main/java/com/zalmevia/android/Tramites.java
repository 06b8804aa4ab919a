/*
 * Shows the procedures menu with two image buttons, each opening its own form activity; the
 * buttons are bound in bindPlantillaEspecifica and get their click listener in onCreate.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Tramites extends ActivityGeneral {
	
	private final String TAG = Tramites.class.getSimpleName();	
	
    ImageView bbColegioElectoral;
    ImageView bbVolanteEmpadronamiento;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setOpcionActivaMenuPrincipal("TRAMITES","TRAMITES");
        
        // The buttons must already be bound during super.onCreate, or setting the listeners fails
        // with a NullPointerException.
        this.bbColegioElectoral.setOnClickListener(this);      
        this.bbVolanteEmpadronamiento.setOnClickListener(this);
	}
	
	protected void bindPlantillaEspecifica() {
		this.bbColegioElectoral = (ImageView)findViewById(R.id.imgBtnColegioElectoral);
		this.bbVolanteEmpadronamiento = (ImageView)findViewById(R.id.imgBtnVolanteEmpadronamiento);
	}	
    
	protected int getIdPlantillaEspecifica() {
		return R.layout.tramites;
	}	
	
    protected void onClickEspecifico(View v) {
        // Dispatches by view id; clicks from any other view do nothing here.
        if (v.getId()==R.id.imgBtnColegioElectoral) {    		
    		Intent p = new Intent(this,ColegioElectoralForm.class);
    		startActivity(p);
    	}else if (v.getId()==R.id.imgBtnVolanteEmpadronamiento) {    		
    		Intent p = new Intent(this, VolanteEmpadronamientoForm.class);
    		startActivity(p);
    	}
    }
	
}
