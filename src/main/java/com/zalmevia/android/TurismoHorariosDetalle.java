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

/**
 * Detalle de las HORARIOS Y TARIFAS
 */
public class TurismoHorariosDetalle extends ActivityGeneral {
	private final String TAG = TurismoHorariosDetalle.class.getSimpleName();
	
	ImageView image, imageVerMapa; 
	TextView txtVerMapa;
	View llVerMapa;
	
	TurismoHorariosVO r;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtenemos los datos que se pasaron en el intent
		Bundle extras = getIntent().getExtras();
		// Without extras, r stays null. The map listeners that read r.callejero are set only
		// inside this block.
		if (extras != null) {
			// Obtenemos el registro en base a la posicion marcada en el listado
			int position = extras.getInt("position");
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (TurismoHorariosLista.listView == null) {
				finish();
				return;
			}
			// The record comes from the list screen's listView at the tapped position. That list
			// must still hold the same items. getInt returns 0 when "position" is absent.
			r = (TurismoHorariosVO) TurismoHorariosLista.listView.getItemAtPosition(position);
			
			// Asignamos el "centro" al titulo
			UtilView.mostrarTextoTextViewControlOcultar((TextView) findViewById(R.id.horarios_det_nombre), r.centro, false);

			// Se muestra el texto GRATIS si el horario es gratuito
			if (!"S".equals(r.gratis))
				UtilView.cambiarVisibilidadView(findViewById(R.id.horarios_det_gratis), View.GONE);
			
			// Se carga la imagen
			Bitmap bitmap = BitmapFactory.decodeFile(this.getPathFicherosAplicacion() + "Horarios/" + r.clave);
			// The image file is "Horarios/" plus clave. If the file is missing, decodeFile returns
			// null and the image is left empty.
			image.setImageBitmap(bitmap);

			// Se asignan los eventos de "Ver Mapa" si existe la ruta a mostrar
			if (r.callejero != null && !"".equals(r.callejero)) {
				imageVerMapa.setOnClickListener(this);
				txtVerMapa.setOnClickListener(this);

				// Se subraya el texto de la opción de "Ver Mapa"
				UtilView.subrayarTexto(txtVerMapa);
			} else {
				// Se ocultan ambas opciones si no existe la ubicación a mostrar
				llVerMapa.setVisibility(View.GONE);
			}
			
			UtilView.cambiarVisibilidadView(findViewById(R.id.llAccesible), "S".equals(r.accesible) ? View.VISIBLE : View.GONE);
			UtilView.cambiarVisibilidadView(findViewById(R.id.llAudioguia), "S".equals(r.audioguia) ? View.VISIBLE : View.GONE);	
	
			// Cargamos el HTML de la descripcion
			UtilView.mostrarTextoWebViewControlOcultar((WebView) findViewById(R.id.horarios_det_descripcion), r.descripcion, true);
		}

		// Seleccionamos el elemento "TURISMO" del menu principal
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / HORARIOS Y TARIFAS / DETALLE");
	}

	/**
	 * These four views are used in onCreate right after super.onCreate, so they must be bound by
	 * then.
	 */
	@Override
	protected void bindPlantillaEspecifica() {
		image = (ImageView) findViewById(R.id.horarios_det_image);
		llVerMapa = findViewById(R.id.horarios_det_ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.horarios_det_ver_mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.horarios_det_ver_mapa_texto);	
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_horarios_detalle;
	}

	@Override
	protected void onClickEspecifico(View v) {
		if ((v.getId() == R.id.horarios_det_ver_mapa_imagen) || (v.getId() == R.id.horarios_det_ver_mapa_texto) ) {
        	// Se accede a una aplicación externa para que se encargue de mostrar el mapa
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.callejero));
            startActivity(i);
		}
	}
}
