/*
 * Lets the user choose whether images are downloaded. The choice is saved as the
 * descargar_imagenes parameter and in the static ConfiguracionVO.mostrarImagenes flag. After
 * saving, the form panel is swapped for a confirmation panel. If the launching intent carried
 * redirigirActualizacion set to S, the Actualizar screen is opened about half a second later. The
 * back key goes to the main menu instead of closing the screen.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Timer;
import java.util.TimerTask;

/***************************************************************
* DESCRIPCION: Clase java para indicar si se quiere que
* las imágenes se descarguen o no
***************************************************************/
public class ConfiguracionForm extends ActivityGeneral {

	private final String TAG = ConfiguracionForm.class.getSimpleName();
	
	String redirigirActualizacion;
	
	View llFormulario;
	View llFinal;
	CheckBox chbDescargarImagenes;
	Button bbGrabar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			// Any value other than S, or no extras at all, means there is no redirect after
			// saving.
			redirigirActualizacion = extras.getString("redirigirActualizacion");
		}		
		
	    setOpcionActivaMenuPrincipal("CONFIGURACION", "CONFIGURACIÓN");
				
	    bbGrabar.setOnClickListener(this);
	}
	
	@Override
	protected void bindPlantillaEspecifica() {
		llFormulario = findViewById(R.id.llFormulario);
		llFinal = findViewById(R.id.llFinal);
		chbDescargarImagenes = (CheckBox)findViewById(R.id.chbDescargarImagenes);
		bbGrabar = (Button)findViewById(R.id.btn_grabar);
	}
	
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.configuracion_form;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The check box mirrors the in-memory flag each time the screen starts, not the stored
		// parameter.
		chbDescargarImagenes.setChecked(ConfiguracionVO.mostrarImagenes);
	}
	
	@Override
	protected void onClickEspecifico(View v) {
		if (v.getId() == R.id.btn_grabar){
		
			if (chbDescargarImagenes.isChecked()) {
				// The parameter is stored as S when the box is checked and N otherwise.
				setParametroConfiguracion("descargar_imagenes", "S");
			}
			else {
				setParametroConfiguracion("descargar_imagenes", "N");
			}
			
			//Actualizar el objeto con los datos
			ConfiguracionVO.mostrarImagenes = chbDescargarImagenes.isChecked();
			
			//cambiar los paneles
			llFormulario.setVisibility(View.GONE);
			llFinal.setVisibility(View.VISIBLE);
			
			if ("S".equals(redirigirActualizacion)) {
				// The Handler is created here on the UI thread, so the Timer thread can use it to
				// start the activity on that thread. Cancelling the Timer after its single run
				// lets the Timer thread end.
				final Handler handler = new Handler();
				final Timer timer = new Timer();
				TimerTask doAsynchronousTask = new TimerTask() {       
					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								redirigirActualizacion();
							}
						});
						// Una sola vez: se cancela para que termine el hilo del Timer
						timer.cancel();
					}
				};
					// The 500 ms delay keeps the confirmation panel on screen briefly before the
					// redirect.
					timer.schedule(doAsynchronousTask, 500);   
			}
		}
	}
	
	public final void redirigirActualizacion() {
		Intent intent = new Intent(this, Actualizar.class);
		// The extra tells Actualizar that it was opened from this screen.
		intent.putExtra("redirigidoDesdeConfiguracion","S");			
		startActivity(intent);
	}	
	
	//Controlar la pulsación de las teclas
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
    { 
    	boolean bResultado;
    	
    	//si se pulsa el botón back del móvil => ir al menú principal
    	if (keyCode == KeyEvent.KEYCODE_BACK){ 
    		// Opens MenuPrincipal instead of closing this screen. Returning true consumes the key,
    		// so the default back handling does not also run.
    		Intent intent = new Intent(this, MenuPrincipal.class);
    		startActivity(intent);
    		
    		bResultado = true;
    	}
    	else{
    		bResultado = super.onKeyDown(keyCode, keyEvent);
    	}
		 
		return bResultado;    
    }
}
