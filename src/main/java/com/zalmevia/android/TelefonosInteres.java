/*
 * Shows a phone-number page as HTML in a WebView, taking the text from the configuration parameter
 * texto_telefonos_interes. onStart compares the stored version with the latest available one; on a
 * mismatch refrescarPantalla hides the form, shows progress and refreshes TELEFONOS_INTERES on a
 * background thread, then updateResults restores the views and reloads the text on the main
 * thread. Otherwise the stored text is shown at once. The refresh button asks for confirmation
 * before starting the same refresh.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class TelefonosInteres extends ActivityGeneral {
	
	private final String TAG = TelefonosInteres.class.getSimpleName();	

	WebView txtTextoTelefonos;
	View vFormulario;
	View vGeneral;
	View vProgress;
	View svPrincipal;

	ImageView bbActualizar;
	
	/**
	 * Bound to the main thread's looper because the activity is created there, so worker threads
	 * post view changes through it.
	 */
	final Handler aHandler = new Handler();
	
	final Runnable updateResults = new Runnable() {
        public void run() {
        	// Views are restored before the text is reloaded from the configuration, which the
        	// refresh may have replaced.
        	finalActualizacion();
        	mostrarInformacion();
        }
    };	
    
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			vFormulario.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			vGeneral.refreshDrawableState();
			bbActualizar.setVisibility(View.INVISIBLE);
			
			new Thread(new Runnable() { 
	            public void run() { 
	                // Runs off the main thread; the views were set to the progress state before
	                // this thread started.
	                refrescarContenidos("TELEFONOS_INTERES"); 
	                aHandler.post(updateResults);
	            }
	        }).start();	
		}
	};	

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
		
		vGeneral = findViewById(R.id.viewGeneral);
		svPrincipal = findViewById(R.id.svPrincipal);
	    vProgress = findViewById(R.id.viewProgreso);
	    vFormulario = findViewById(R.id.llFormulario);
	    
	    bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
	    bbActualizar.setOnClickListener(this);
		
		setOpcionActivaMenuPrincipal("INFO_GENERAL","INFORMACIÓN / TELÉFONOS DE INTERÉS");		
	}

	@Override
	protected void onStart() {
		super.onStart();
	
		if (this.tieneQueActualizarContenidos())
			aHandler.post(refrescarPantalla);
		else{
			vProgress.setVisibility(View.GONE);
			vFormulario.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			
			this.mostrarInformacion();
		}
	}	
	
	protected boolean tieneQueActualizarContenidos(){
		// The stored version is read before any configuration refresh below, so the comparison
		// uses the value held before that fetch.
		String sVersionBBDD = getParametroConfiguracion("version_telefonos_interes");
		if ("".equals(this.ultimaVersionTelefonosInteresDisponible)) this.refrescarContenidos("CONFIGURACION");
		// Any difference from the latest available version returns true and triggers a refresh.
		return !sVersionBBDD.equals(this.ultimaVersionTelefonosInteresDisponible);
	}	
		
	private void mostrarInformacion(){
        String texto = getParametroConfiguracion("texto_telefonos_interes");
        // Renders the text as HTML with an empty base URL and MIME type, decoded as UTF-8;
        // txtTextoTelefonos must already be bound by bindPlantillaEspecifica.
        txtTextoTelefonos.loadDataWithBaseURL("",texto,"","UTF-8","");
	}
	
	public final void finalActualizacion(){
		if (codErrorRefrescarDatos=="ERROR") Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		vProgress.setVisibility(View.GONE);
		vFormulario.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);		
	}
	
	protected void bindPlantillaEspecifica() {
		txtTextoTelefonos = (WebView) findViewById(R.id.txt_telefonos_interes);
	}
	
	protected int getIdPlantillaEspecifica() {
		return R.layout.telefonos_interes;
	}	
	
	protected void onClickEspecifico(View v) {		
		if (v.getId()==R.id.imgBtnRefrescarCab) {
			if (!isOnline())
				this.avisarOffLine();
			else{
				Dialog dialog =  new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread(new Runnable() { 
			            public void run() { 			               
			                aHandler.post(refrescarPantalla);
			            }
			        }).start();
				        
				}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create();
				dialog.show();				
			}
		}		
	}
	
}
