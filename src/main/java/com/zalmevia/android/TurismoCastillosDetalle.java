/*
 * Shows one castle picked by list position: the record is read from TurismoCastillosLista's static
 * ListView using the "position" extra, then its name, the image stored under the app files folder
 * as "Castillos/<codigo>", and its description rendered as markup in a WebView are displayed. The
 * views are looked up in bindPlantillaEspecifica and must already be bound when onCreate reads
 * them after super.onCreate. A map row is offered only when callejero is not empty, and tapping
 * its image or text opens that value as a URI with ACTION_VIEW.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TurismoCastillosDetalle extends ActivityGeneral {

	@SuppressWarnings("unused")
	private final String TAG = TurismoCastillosDetalle.class.getSimpleName();

	TextView txtNombre;
	ImageView image;
	WebView txtDescripcion;
	
	View llVerMapa;
	ImageView imageVerMapa; 
	TextView txtVerMapa;

	TurismoCastillosVO registro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			// With no "position" extra, getInt returns 0, so the first row would be read.
			int position = extras.getInt("position");
			
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if(TurismoCastillosLista.listView == null){
				finish();
				return;
			}
			// The position indexes the list's adapter, e.g. position 2 is the third castle shown
			// in the list.
			registro = (TurismoCastillosVO) TurismoCastillosLista.listView.getItemAtPosition(position);
			txtNombre.setText(registro.nombre);
			// For codigo 12 the file read is the app files path followed by "Castillos/12".
			Bitmap bitmap = BitmapFactory.decodeFile(getPathFicherosAplicacion() + "Castillos/" + registro.codigo);
			image.setImageBitmap(bitmap);

			// The description is shown as markup rather than plain text, with UTF-8 encoding.
			txtDescripcion.loadDataWithBaseURL("", registro.descripcion, "", "UTF-8","");
			
			// An empty callejero hides the whole map row, so both the image and the text are left
			// without listeners.
			if(!"".equals(registro.callejero)){
				imageVerMapa.setOnClickListener(this);
				txtVerMapa.setOnClickListener(this);
				UtilView.subrayarTexto(txtVerMapa);
			}else{
				llVerMapa.setVisibility(View.GONE);
			}
		}
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / CASTILLOS Y FORTALEZAS / DETALLE");
	}
	
	@Override
	protected void bindPlantillaEspecifica() {
		txtNombre = (TextView) findViewById(R.id.txt_castillos_det_nombre);
		image = (ImageView) findViewById(R.id.img_castillos_det_imagen);
		txtDescripcion = (WebView) findViewById(R.id.txt_castillos_det_descripcion);
		
		llVerMapa = findViewById(R.id.castillos_det_ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.castillos_det_ver_mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.castillos_det_ver_mapa_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_castillos_detalle;
	}
	
	@Override
	protected void onClickEspecifico(View view) {
		if(view.getId() == R.id.castillos_det_ver_mapa_imagen || view.getId() == R.id.castillos_det_ver_mapa_texto){
			// Null and empty are both checked here, so a tap never tries to parse a missing URI.
			if(registro.callejero!=null && !"".equals(registro.callejero)){
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(registro.callejero));
				startActivity(intent);	
			}
		}
	}

}
