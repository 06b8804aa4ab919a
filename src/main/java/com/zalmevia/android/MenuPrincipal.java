/*
 * Main menu screen that routes the user to the app's sections. On creation it reads the saved
 * image-download option into ConfiguracionVO.mostrarImagenes. When no option has been saved yet,
 * it creates the app files folder and opens ConfiguracionForm with redirigirActualizacion set to
 * "S". Six image buttons share this activity as click listener, and onClickEspecifico maps each
 * view id to an activity or, for online services, to a browser view intent. The back key is
 * intercepted to ask before closing every activity.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class MenuPrincipal extends ActivityGeneral {
	private final String TAG = MenuPrincipal.class.getSimpleName();

	/**
	 * Assigned only in bindPlantillaEspecifica, yet onCreate attaches listeners to them right
	 * after super.onCreate, so they must be bound by then or those calls fail on a null reference.
	 */
	ImageView bbActualidad;
	ImageView bbTurismo;
	ImageView bbInfoGeneral;
	ImageView bbServiciosOnline;
	ImageView bbRefrescarContenidos;
	ImageView bbConfiguracion;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOpcionActivaMenuPrincipal("", "MENU PRINCIPAL");

		// La opción de descargar imágenes guardada en ConfiguracionForm; en la primera ejecución
		// aún no hay ninguna, y se pide antes de la primera actualización.
		String descargarImagenes = getParametroConfiguracion("descargar_imagenes");
		// Only the exact value "S" turns images on; an empty value, "N" or anything else leaves
		// them off.
		ConfiguracionVO.mostrarImagenes = "S".equals(descargarImagenes);
		// startActivity does not stop this method, so the listeners below are still attached while
		// the configuration form opens.
		if ("".equals(descargarImagenes)) {
			new File(getPathFicherosAplicacion()).mkdirs();
			startActivity(new Intent(this, ConfiguracionForm.class).putExtra("redirigirActualizacion", "S"));
		}

		bbActualidad.setOnClickListener(this);
		bbTurismo.setOnClickListener(this);
		bbInfoGeneral.setOnClickListener(this);
		bbServiciosOnline.setOnClickListener(this);
		bbRefrescarContenidos.setOnClickListener(this);
		bbConfiguracion.setOnClickListener(this);
	}

	protected void bindPlantillaEspecifica() {
		bbActualidad = (ImageView) findViewById(R.id.imgBtnMPActualidad);
		bbTurismo = (ImageView) findViewById(R.id.imgBtnMPTurismo);
		bbInfoGeneral = (ImageView) findViewById(R.id.imgBtnMPInfoGeneral);
		bbServiciosOnline = (ImageView) findViewById(R.id.imgBtnMPServiciosOnline); 
		bbRefrescarContenidos = (ImageView) findViewById(R.id.imgBtnMPRefrescarContenidos);
		bbConfiguracion = (ImageView) findViewById(R.id.imgBtnMPConfiguracion);
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.menu_principal;
	}

	protected void onClickEspecifico(View view) {

		Intent intent;
		Intent i;
		
		if(view.getId() == R.id.imgBtnMPActualidad ) {  
			intent = new Intent(this, Actualidad.class);
			startActivity(intent);
		} else if(view.getId() == R.id.imgBtnMPTurismo ) {  
			intent = new Intent(this, Turismo.class);
			startActivity(intent);
		} else if(view.getId() == R.id.imgBtnMPInfoGeneral ) {
			intent = new Intent(this, InfoGeneral.class);
			startActivity(intent);
		} else if(view.getId() == R.id.imgBtnMPServiciosOnline ) {
			// The services page is opened outside the app through ACTION_VIEW rather than in an
			// activity of its own.
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://movil.municipio.example/versionmovil/servicios_online.asp"));
			startActivity(i);
		} else if(view.getId() == R.id.imgBtnMPRefrescarContenidos ) {
			intent = new Intent(this, Actualizar.class);
			startActivity(intent);
		} else if(view.getId() == R.id.imgBtnMPConfiguracion ) {
			intent = new Intent(this, ConfiguracionForm.class);
			startActivity(intent);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not simply finished and the
		// dialog decides instead; other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("¿Desea salir de la aplicación?")
			.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread(new Runnable() {
						public void run() {
							cerrarTodasActivities();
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
