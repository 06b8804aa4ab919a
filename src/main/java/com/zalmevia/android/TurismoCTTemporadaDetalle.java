/*
 * Shows one season event in full, taking every value from the Intent extras that
 * TurismoCTTemporadaLista puts together when a row is tapped. The views are found by
 * bindPlantillaEspecifica and must be set before onCreate fills them after super.onCreate.
 */
package com.zalmevia.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TurismoCTTemporadaDetalle extends ActivityGeneral {

    private final String TAG = TurismoCTTemporadaDetalle.class.getSimpleName();

    // Campos del form
    TextView txtNombre;
    TextView txtFechas;
    ImageView image;
    TextView txtTemporada;
    TextView txtTipo;
    WebView txtDescripcion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras the views keep their layout defaults; the menu option is set in either
        // case.
        if (extras != null) {
            txtNombre.setText(extras.getString("nombre"));
            txtFechas.setText(extras.getString("fechas"));
            // A missing "id" reads as 0; if no file exists at the path, decodeFile returns null
            // and the image is left empty.
            image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion() + "CTTemporada/" + extras.getLong("id")));
            txtTemporada.setText("Temporada: " + extras.getString("temporada"));
            txtTipo.setText("Tipo: " + extras.getString("tipo"));
            txtDescripcion.loadDataWithBaseURL("",extras.getString("descripcion"), "", "UTF-8", "");
        }

        this.setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / CT EN TEMPORADA / DETALLE");
    }

    @Override
    protected void bindPlantillaEspecifica() {
        txtNombre = (TextView) findViewById(R.id.txt_ct_temporada_det_nombre);
        txtFechas = (TextView) findViewById(R.id.txt_ct_temporada_det_fechas);
        image = (ImageView) findViewById(R.id.img_ct_temporada_det_imagen);
        txtTemporada = (TextView) findViewById(R.id.txt_ct_temporada_det_temporada);
        txtTipo = (TextView) findViewById(R.id.txt_ct_temporada_det_tipo);
        txtDescripcion = (WebView) findViewById(R.id.txt_ct_temporada_det_descripcion);
    }

    @Override
    protected int getIdPlantillaEspecifica() {
        return R.layout.turismo_ct_temporada_detalle;
    }

    /**
     * The detail screen has no buttons of its own, so clicks need no handling here.
     */
    @Override
    protected void onClickEspecifico(View view) {
    }
}
