/*
 * Shows one board entry in full, taking headline, summary, dates and HTML text from the extras
 * that TablonLista puts on its Intent.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class TablonDetalle extends ActivityGeneral {
	
	private final String TAG = TablonDetalle.class.getSimpleName();	

	TextView txtTitular;
	TextView txtResumen;
	TextView txtFechaDesde;
	TextView txtFechaHasta;
	WebView txtTexto;	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
					
	    // The view fields are set by bindPlantillaEspecifica, so they must be bound by the time
	    // super.onCreate returns or these setText calls fail with a NullPointerException.
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	txtTitular.setText(extras.getString("titular"));
	    	txtResumen.setText(extras.getString("resumen"));
	    	txtFechaDesde.setText("Desde: "+UtilFechas.AAAAMMDD2FormatES(extras.getString("fechaDesde")));
	    	// Each date line carries a prefix, so it is hidden when its extra is null or empty
	    	// instead of showing the prefix alone.
	    	if (extras.getString("fechaDesde")==null || "".equals(extras.getString("fechaDesde"))) {
	    		txtFechaDesde.setVisibility(View.GONE);
	    	}else{
	    		txtFechaDesde.setVisibility(View.VISIBLE);
	    	}	
	    	txtFechaHasta.setText("Hasta: "+UtilFechas.AAAAMMDD2FormatES(extras.getString("fechaHasta")));
	    	if (extras.getString("fechaHasta")==null || "".equals(extras.getString("fechaHasta"))) {
	    		txtFechaHasta.setVisibility(View.GONE);
	    	}else{
	    		txtFechaHasta.setVisibility(View.VISIBLE);
	    	}	
	    	
	    	// Loads the entry text as HTML with an empty base URL and MIME type, decoded as UTF-8.
	    	txtTexto.loadDataWithBaseURL("",extras.getString("texto"),"","UTF-8","");		    	   	    	
	    }
		
		setOpcionActivaMenuPrincipal("TABLON","ACTUALIDAD / TABLÓN / DETALLE");		
	}
	
	protected void bindPlantillaEspecifica() {
		txtTitular = (TextView) findViewById(R.id.txt_noticias_det_titular);
		txtResumen = (TextView) findViewById(R.id.txt_noticias_det_resumen);
		txtFechaDesde = (TextView) findViewById(R.id.txt_noticias_det_fecha_desde);
		txtFechaHasta = (TextView) findViewById(R.id.txt_noticias_det_fecha_hasta);
		txtTexto = (WebView) findViewById(R.id.txt_noticias_det_texto);
	}
	
	protected int getIdPlantillaEspecifica() {
		return R.layout.tablon_detalle;
	}	
	
	protected void onClickEspecifico(View v) {
	}

	
}
