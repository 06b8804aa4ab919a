/*
 * Shows the work-calendar text held in a configuration parameter inside a WebView, reloading it
 * from the server first when the stored version differs from the latest available one. onStart
 * either shows the stored text at once or posts refrescarPantalla, which swaps the form for the
 * progress view and runs refrescarContenidos on a background thread. That thread posts
 * updateResults back through aHandler, so finalActualizacion and mostrarInformacion change views
 * on the handler's thread. The header refresh button asks for confirmation and then reaches the
 * same refrescarPantalla path.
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

public class CalendarioLaboral extends ActivityGeneral {
	private final String TAG = CalendarioLaboral.class.getSimpleName();
	/**
	 * Built in a field initializer, so it is tied to the looper of the thread that creates the
	 * activity; every view change after a background load is posted through it.
	 */
	final Handler aHandler = new Handler();
	// formulario:
	WebView txtTextoCalendarioLaboral;
	
	View vGeneral,
	     svPrincipal,
	     vProgress,
	     vFormulario;
	ImageView bbActualizar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater factory = getLayoutInflater();

		/***** Progress *****/
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
		// The progress layout is inflated into viewProgreso once here, so vProgress already holds
		// its content before onStart or a refresh makes it visible.
		factory.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		vGeneral		= this.findViewById(R.id.viewGeneral);
		svPrincipal	= this.findViewById(R.id.svPrincipal);

		vProgress		= this.findViewById(R.id.viewProgreso);
		vFormulario	= this.findViewById(R.id.llFormulario);
		
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN / CALENDARIO LABORAL");

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Decided on every start, so returning to the screen after a newer version is published
		// triggers a reload; otherwise the stored text is shown without any download.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(android.view.View.GONE);
			vFormulario.setVisibility(android.view.View.VISIBLE);
			bbActualizar.setVisibility(android.view.View.VISIBLE);
			mostrarInformacion();
		}
	}
	/**
	 * Returns true when the stored version parameter differs from
	 * ultimaVersionCalendarioLaboralDisponible, for example stored "3" against latest "4". While
	 * that latest version is still the empty string, the configuration is refreshed first, called
	 * directly on the current thread, so the comparison sees whatever value that refresh leaves.
	 */
	protected boolean tieneQueActualizarContenidos() {
		boolean bTieneQueActualizar = false;

		String calendarioLaboralVersion = getParametroConfiguracion("version_calendario_laboral");

		if ("".equals(ultimaVersionCalendarioLaboralDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		
		// equals is called on the stored parameter, so getParametroConfiguracion must not return
		// null here.
		if (!calendarioLaboralVersion.equals(ultimaVersionCalendarioLaboralDisponible)) {
			bTieneQueActualizar = true;
		}

		return bTieneQueActualizar;
	}
	
	/**
	 * mostrarInformacion depends on txtTextoCalendarioLaboral already being bound by
	 * bindPlantillaEspecifica; the text is loaded as UTF-8 data with an empty base URL.
	 */
	private void mostrarInformacion() {
		String textoInformacion = getParametroConfiguracion("texto_calendario_laboral");
		this.txtTextoCalendarioLaboral.loadDataWithBaseURL("",
																												textoInformacion, 
																												"", 
																												"UTF-8", 
																												""
																												);
	}
	
	/**
	 * Runs on the handler's thread after the background load: restores the form first, then
	 * reloads the text so the WebView shows what the refresh stored.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			
			mostrarInformacion();
		}
	};
	/**
	 * Ends a refresh whether or not it failed: the toast appears only when codErrorRefrescarDatos
	 * marks an error, but the progress view is hidden and the form and refresh button are shown in
	 * both cases.
	 */
	public final void finalActualizacion() {

		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(CalendarioLaboral.this, R.string.error_actualizacion,
					Toast.LENGTH_LONG).show();
		}
		
		vProgress.setVisibility(android.view.View.GONE);
		vFormulario.setVisibility(android.view.View.VISIBLE);
		bbActualizar.setVisibility(android.view.View.VISIBLE);
	}
	/**
	 * Hides the refresh button before the download starts, so it cannot be pressed again until
	 * finalActualizacion shows it.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			// ocultamos los datos:
			vFormulario.setVisibility(android.view.View.INVISIBLE);
			
			// mostramos el progress:
			vProgress.setVisibility(android.view.View.VISIBLE);
			vGeneral.refreshDrawableState();
			bbActualizar.setVisibility(android.view.View.INVISIBLE);

			Thread thread =  new Thread(new Runnable(){
			    public void run() {
			    	refrescarContenidos("CALENDARIO_LABORAL");
			    	// Posting back instead of running updateResults directly keeps view changes
			    	// off this worker thread.
			    	aHandler.post(updateResults);
			    }
			});
			thread.start();
		}
	};
	
	protected void bindPlantillaEspecifica() {
		txtTextoCalendarioLaboral = (WebView)findViewById(R.id.txt_calendario_laboral);
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.calendario_laboral;
	}
	
	/**
	 * Only the header refresh button is handled. Offline, avisarOffLine is called; online, YES
	 * starts a thread whose only work is posting refrescarPantalla, so the refresh itself still
	 * begins on the handler's thread, and NO just closes the dialog.
	 */
	protected void onClickEspecifico(View v) {
		if (v.getId() == R.id.imgBtnRefrescarCab) {
			if( !isOnline() ) {
				avisarOffLine();
			} else {
				Dialog dialogo = new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Thread tActualizacion = new Thread(new Runnable() {
							public void run() {
								aHandler.post(refrescarPantalla);
							}
						});
						tActualizacion.start();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Click Cancelar
					}
				}).create();
				dialogo.show();
			}
		}
	}
}
