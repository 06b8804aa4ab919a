/*
 * Shows the market information text, an HTML string kept in the configuration parameter
 * texto_mercadillos, in a WebView, and refreshes it when the stored version differs from the
 * latest known one. onStart either shows the text at once or posts refrescarPantalla. That swaps
 * the form for a progress view, runs refrescarContenidos("MERCADILLOS") on a worker thread and
 * posts updateResults back through aHandler. updateResults restores the views, reports a failed
 * refresh with a toast, then reloads the text. The header refresh button takes the same path after
 * an online check and a confirmation dialog.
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

public class Mercadillos extends ActivityGeneral {
	private final String TAG = Mercadillos.class.getSimpleName();

	WebView txtTextoMercadillos;
	ImageView bbActualizar;
	
	View vGeneral;
	
	View vProgress;
	View vFormulario;
	View svPrincipal;

	/**
	 * Created with the activity on the main thread, so every Runnable posted here runs there; that
	 * is why view changes go through it and not through the worker threads.
	 */
	final Handler aHandler = new Handler();

	final Runnable updateResults = new Runnable() {
		public void run() {
			// finalActualizacion comes first so the form is visible again before the text loads,
			// even when the refresh failed.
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
					refrescarContenidos("MERCADILLOS");
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llActualizando;
		
		llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
		
		vGeneral = findViewById(R.id.viewGeneral);
		
		svPrincipal = findViewById(R.id.svPrincipal);
		vProgress = findViewById(R.id.viewProgreso);
		vFormulario = findViewById(R.id.llFormulario);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN / MERCADILLOS");
	}
	
	protected void onStart() {
		super.onStart();
		
		if(tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(View.GONE);
			vFormulario.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			mostrarInformacion();
		}
	}
	
	protected boolean tieneQueActualizarContenidos() {
		
		String mercadillosVersion = getParametroConfiguracion("version_mercadillos");

		if("".equals(ultimaVersionMercadillosDisponible)) {
			// When the latest available version is still unknown, the configuration is refreshed
			// first, synchronously on the calling thread, which from onStart is the main thread.
			refrescarContenidos("CONFIGURACION");
		}
		// Any difference triggers a refresh: stored "3" against available "4" returns true, while
		// equal values, including both empty, return false.
		return !mercadillosVersion.equals(ultimaVersionMercadillosDisponible); 
	}

	private void mostrarInformacion() {
		txtTextoMercadillos.loadDataWithBaseURL("", getParametroConfiguracion("texto_mercadillos"), "", "UTF-8", "");
	}

	public final void finalActualizacion() {

		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		vProgress.setVisibility(View.GONE);
		vFormulario.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}
	
	protected void bindPlantillaEspecifica() {
		txtTextoMercadillos = (WebView) findViewById(R.id.txt_mercadillos);
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.mercadillos;
	}

	protected void onClickEspecifico(View view) {

		if (view.getId() == R.id.imgBtnRefrescarCab ) {
			if (! isOnline()) {
				avisarOffLine();
			} else {
				Dialog dialog = new AlertDialog.Builder(this).setTitle("¿Actualizar datos?")
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								new Thread(new Runnable() {
									public void run() {
										// The worker thread only posts refrescarPantalla, so its
										// view changes still run on the main thread.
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
