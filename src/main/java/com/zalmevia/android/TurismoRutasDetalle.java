/*
 * Detail screen for one route. It takes the route from TurismoRutasLista's static listView, at the
 * position passed in the extras. The name, the category, the image read from the "Rutas/" folder
 * and the HTML-like description are filled in onCreate. The views are looked up in
 * bindPlantillaEspecifica. When the route has a callejero value, the map link opens it through the
 * system viewer.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TurismoRutasDetalle extends ActivityGeneral {
	private final String TAG = TurismoRutasDetalle.class.getSimpleName();
	TextView txtNombre;
	TextView txtCategoria;
	ImageView image;
	WebView txtDescripcion;
	View llVerMapa;
	ImageView imageVerMapa;
	TextView txtVerMapa;
	TurismoRutasVO r;
	final Handler aHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (TurismoRutasLista.listView == null) {
				finish();
				return;
			}
			// getItemAtPosition returns the adapter's object at that position, which is cast back
			// to the route object.
			this.r = (TurismoRutasVO) TurismoRutasLista.listView.getItemAtPosition(extras.getInt("position"));
			txtNombre.setText(r.nombre);
			txtCategoria.setText("Itinerario "+extras.getString("categoria"));
			image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion()+"Rutas/"+r.codigo));
			
			// The description is rendered by the WebView as page content, decoded as UTF-8.
			txtDescripcion.loadDataWithBaseURL("", r.descripcion,"", "UTF-8", "");
			// The map row is hidden only for an empty string. A null callejero still gets
			// listeners, and the click handler then ignores it.
			if(!"".equals(r.callejero)){
				imageVerMapa.setOnClickListener(this);
				txtVerMapa.setOnClickListener(this);
				UtilView.subrayarTexto(txtVerMapa);
			}else{
				llVerMapa.setVisibility(View.GONE);
			}
		}
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / RUTAS / "+extras.getString("categoria").toUpperCase()+" / DETALLE");
	}



	@Override
	protected void bindPlantillaEspecifica() {
		txtNombre = (TextView) findViewById(R.id.txt_rutas_det_nombre);
		txtCategoria = (TextView) findViewById(R.id.txt_rutas_det_tipo);
		image = (ImageView) findViewById(R.id.img_rutas_det_imagen);
		txtDescripcion = (WebView) findViewById(R.id.txt_rutas_det_descripcion);
		llVerMapa = findViewById(R.id.rutas_det_ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.rutas_det_ver_mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.rutas_det_ver_mapa_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_rutas_detalle;
	}


	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.rutas_det_ver_mapa_imagen || view.getId() == R.id.rutas_det_ver_mapa_texto) {
			// The value is parsed as a URI and passed to ACTION_VIEW, so the system picks the app
			// that opens it.
			if((r.callejero != null) && (!"".equals(r.callejero))){
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.callejero));
				startActivity(i);
			}
		}
	}

}
