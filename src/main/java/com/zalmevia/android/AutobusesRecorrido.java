/*
 * Shows the route text of a line or subline in a WebView, taken from
 * AutobusesCategoriasLineasLista.aRecorridos using the codes passed in the intent.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class AutobusesRecorrido extends ActivityGeneral  {
	private final String TAG=AutobusesRecorrido.class.getSimpleName();
    
	long codLinea;
	long codSublinea;
    
    TextView txtLinea;
    TextView txtSublinea;
    WebView txtTexto;  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //Obtener parámetros propios de esta vista
        Bundle extras = getIntent().getExtras();    	
        if (extras != null) {
        	codLinea=extras.getLong("cod_linea");
        	codSublinea=extras.getLong("cod_sublinea");
            
        	txtLinea.setText(extras.getString("nombre_linea"));
        	
        	// A subline code of zero or less means the route belongs to the whole line, so the
        	// subline label is hidden.
        	if (codSublinea<=0) {
        		txtSublinea.setVisibility(View.GONE);
        	}
        	else {
        		txtSublinea.setText(extras.getString("nombre_sublinea"));
        	}
        	
        	//Recorrido
            try{
            	AutobusesRecorridosVO r;
            	    
	            // A positive codSublinea is compared only with the subline code; otherwise the
	            // line code is compared. The loop does not stop at a match, so every match reloads
	            // the WebView and the last match is shown. If aRecorridos has not been loaded, the
	            // exception is caught and the WebView stays empty.
	            for (int i=0;i<AutobusesCategoriasLineasLista.aRecorridos.size();i++) {  
	            	r=AutobusesCategoriasLineasLista.aRecorridos.get(i);
	            	
	            	if ( (codSublinea>0&&r.codSublinea==codSublinea) || (codSublinea<=0&&codLinea==r.codLinea) ) {	
	            		txtTexto.loadDataWithBaseURL("",r.observaciones,"","UTF-8","");
	            	}            	            	
	            }
            }
            catch(Exception e) {
            }
        }
        
        
        setOpcionActivaMenuPrincipal("INFO_GENERAL","INFORMACIÓN / AUTOBUSES / RECORRIDO");
        
    } 

    //MÉTODOS ESPECIFICOS DE LA CLASE_________________________________________________
	@Override
	protected void bindPlantillaEspecifica() {
		// onCreate writes to these views after super.onCreate returns, so they must already be
		// bound by then.
		txtLinea=(TextView)findViewById(R.id.txt_recorrido_linea);
		txtSublinea=(TextView)findViewById(R.id.txt_recorrido_sublinea);
		txtTexto=(WebView)findViewById(R.id.txt_recorrido_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.autobuses_recorrido;
	}
	
	@Override
	protected void onClickEspecifico(View view) {  
	}  
}
