package com.zalmevia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Detalle de GASTRONOMÍA
 */
public class TurismoGastronomiaDetalle extends ActivityGeneral {
	private final String TAG = TurismoGastronomiaDetalle.class.getSimpleName();

	TextView txtNombre;
	ImageView image; 
	WebView txtDescripcion;

	/**
	 * txtNombre, image and txtDescripcion are assigned only in bindPlantillaEspecifica, so they
	 * must be bound by the time super.onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtenemos los datos que se pasaron en el intent
		Bundle extras = getIntent().getExtras();
		// Without extras, only the layout and the menu selection are shown.
		if (extras != null) {
			// Asignamos el nombre al titulo
			txtNombre.setText(extras.getString("nombre"));

			// Se carga la imagen
			Bitmap bitmap = BitmapFactory.decodeFile(this.getPathFicherosAplicacion() + "Gastronomia/" + extras.getString("codigo"));
			// If the file is missing, decodeFile returns null and the image is left empty.
			image.setImageBitmap(bitmap);

			// Cargamos el HTML de la descripcion
			txtDescripcion.loadDataWithBaseURL("", extras.getString("descripcion"), "", "UTF-8", "");
		}

		// Seleccionamos el elemento "TURISMO" del menu principal
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / GASTRONOMÍA / DETALLE");
	}

	@Override
	protected void bindPlantillaEspecifica() {
		txtNombre = (TextView) findViewById(R.id.txt_gastronomia_det_nombre);
		image = (ImageView) findViewById(R.id.img_gastronomia_det_imagen);
		txtDescripcion = (WebView) findViewById(R.id.txt_gastronomia_det_descripcion);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_gastronomia_detalle;
	}

	@Override
	protected void onClickEspecifico(View v) {
	}
}
