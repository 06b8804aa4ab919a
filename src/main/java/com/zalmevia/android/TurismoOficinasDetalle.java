package com.zalmevia.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Detail for one office. The record is taken from TurismoOficinasLista.listView at the position
 * passed in the intent, so that list must still hold the adapter it had when the row was tapped.
 */
public class TurismoOficinasDetalle extends ActivityGeneral {

	TurismoOficinasVO r;
	
	TextView txtNombre;
	ImageView image;
	WebView txtDescripcion;
	View llVerMapa;
	ImageView imageVerMapa;
	TextView txtVerMapa;

	private final String TAG = TurismoOficinasDetalle.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is bound and r stays null.
		if(extras !=null) {

			int position = extras.getInt("position");
			
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (TurismoOficinasLista.listView == null) {
				finish();
				return;
			}
			r = (TurismoOficinasVO) TurismoOficinasLista.listView.getItemAtPosition(position);
			
			txtNombre.setText(r.nombre);
			// The photo file is named after the office's codigo inside OficinasTurismo/. A refresh
			// deletes that folder once it has read the new list.
			image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion()+"OficinasTurismo/" + r.codigo));
			txtDescripcion.loadDataWithBaseURL("", r.descripcion,"","UTF-8","");
			
	    	// Map controls get listeners only for a non-empty callejero. Otherwise the whole row
	    	// is hidden.
	    	if (!"".equals(r.callejero)) {
	    		imageVerMapa.setOnClickListener(this);
	    		txtVerMapa.setOnClickListener(this);
	    		UtilView.subrayarTexto (txtVerMapa);
	    	} 
	    	else {
	    		llVerMapa.setVisibility(View.GONE);
	    	}
			
		}
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / OFICINAS TURISMO / DETALLE");
	}
	

	@Override
	protected void bindPlantillaEspecifica () {
		// Parte específica de la plantilla
		
		txtNombre = (TextView) findViewById(R.id.txt_oficinas_det_nombre);
		image = (ImageView) findViewById(R.id.img_oficinas_det_imagen);
		txtDescripcion = (WebView) findViewById(R.id.txt_oficinas_det_descripcion);
		llVerMapa = findViewById(R.id.oficinas_det_ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.oficinas_det_ver_mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.oficinas_det_ver_mapa_texto);
		
	}	
		
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_oficinas_detalle;
	}

	@Override
	protected void onClickEspecifico(View view) {
		// Both the map image and its text open callejero through ACTION_VIEW.
		if (view.getId() == R.id.oficinas_det_ver_mapa_imagen) {
			if (r.callejero != null && !"".equals(r.callejero)) {
			    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.callejero));
			    startActivity(i);
			}
		}

		if (view.getId() == R.id.oficinas_det_ver_mapa_texto) {
			if (r.callejero != null && !"".equals(r.callejero)) {
			    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.callejero));
			    startActivity(i);
			}
		}
		
	}	
	
}
