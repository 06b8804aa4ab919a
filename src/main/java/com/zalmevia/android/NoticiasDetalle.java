/*
 * Shows one news item from the extras NoticiasLista puts in its launch intent: headline, summary,
 * date converted from yyyyMMdd, HTML body in a WebView, and the image file Noticias/<id> under the
 * app files path. Without extras the views stay empty.
 */
package com.zalmevia.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class NoticiasDetalle extends ActivityGeneral {
	private final String TAG = NoticiasDetalle.class.getSimpleName();

	ImageView image;
	TextView txtTitular;
	TextView txtResumen;
	TextView txtFecha;
	WebView txtTexto;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			txtTitular.setText(extras.getString("titular"));
			txtResumen.setText(extras.getString("resumen"));
			txtFecha.setText(UtilFechas.AAAAMMDD2FormatES(extras.getString("fecha")));
			txtTexto.loadDataWithBaseURL("", extras.getString("texto"), "", "UTF-8", "");
			// id is read with getLong to match the long NoticiasLista puts in; a missing id gives
			// 0 and so the file Noticias/0.
			image.setImageBitmap(BitmapFactory.decodeFile(this.getPathFicherosAplicacion() + "Noticias/" + extras.getLong("id")));
		}
		
		setOpcionActivaMenuPrincipal("NOTICIAS", "ACTUALIDAD / NOTICIAS / DETALLE");
	}

	protected void bindPlantillaEspecifica() {
		txtTitular = (TextView) findViewById(R.id.txt_noticias_det_titular);
		txtResumen = (TextView) findViewById(R.id.txt_noticias_det_resumen);
		txtFecha = (TextView) findViewById(R.id.txt_noticias_det_fecha);
		txtTexto = (WebView) findViewById(R.id.txt_noticias_det_texto);
		image = (ImageView) findViewById(R.id.noticias_det_image);
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.noticias_detalle;
	}

	/**
	 * Nothing on this screen is handled as a click.
	 */
	protected void onClickEspecifico(View view) {

	}

}
