/*
 * Shows the full record of one beach picked on the list screen. onCreate reads the "position"
 * extra, takes the PlayasVO at that position from the static PlayasLista.listView, and fills the
 * name, flag block, image, map link, text fields, Q and blue-flag icons, and three WebViews. The
 * fields txtNombre, image and the map views are found in bindPlantillaEspecifica and must already
 * be set when onCreate uses them. The record is kept in r so that onClickEspecifico can open its
 * map link later.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class PlayasDetalle extends ActivityGeneral{
	
	private final String TAG = PlayasDetalle.class.getSimpleName();

	TextView txtNombre;
	TextView txtResumen;
	ImageView image;
    WebView txtTexto; 
	/**
	 * The beach being shown; onCreate sets it and the map click reads it.
	 */
	PlayasVO r;
   
        
    View llVerMapa;
    ImageView imageVerMapa;
    TextView txtVerMapa;      
    

    @Override
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

            // Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
            // cierra y se vuelve a la lista, que Android crea de nuevo
            if (PlayasLista.listView == null) {
                finish();
                return;
            }
            // The list's adapter is a PlayasAdapter, so this returns mList.get(position) for the
            // row that was tapped.
            r = (PlayasVO)PlayasLista.listView.getItemAtPosition(extras.getInt("position")) ;
            txtNombre.setText(r.nombre);
            
            // MOSTRAR ICONO DE BANDERA AMARILLA/ROJA/VERDE
			int idImagenBandera = -1;
			
			// Same rule as the list rows: case is ignored, and any other value, null included,
			// hides the whole flag block.
			if("VERDE".equalsIgnoreCase(r.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_verde;
				
			}else if("AMARILLA".equalsIgnoreCase(r.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_amarilla;
				
			}else if("ROJA".equalsIgnoreCase(r.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_roja;
				
			}
			
			if(idImagenBandera != -1){
				
				UtilView.cambiarVisibilidadView(findViewById(R.id.playas_det_bandera_layout), View.VISIBLE);
				
				ImageView iBandera = (ImageView)findViewById(R.id.playas_det_bandera);
				iBandera.setImageResource(idImagenBandera);
				
				TextView txtBandera = (TextView)findViewById(R.id.playas_det_bandera_texto);
				String observaciones = r.estadoBandera + " (" + r.observacionesBandera + ")";
				UtilView.mostrarTextoTextViewControlOcultar(txtBandera, observaciones, false);
				
			}else{
				
				UtilView.cambiarVisibilidadView(findViewById(R.id.playas_det_bandera_layout), View.GONE);				
				
			}
            
            // Same Playas/<id> file as the list row image; if the file cannot be decoded,
            // decodeFile returns null and the ImageView is left without a bitmap.
            image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion() +"Playas/"+r.id));
            
            //MAPA GOOGLE
            if(r.mapaGoogle != null && !"".equals(r.mapaGoogle)){
                // Listeners are set only in this branch, so onClickEspecifico can open the map
                // only when mapaGoogle is present and not "".
                imageVerMapa.setOnClickListener(this);
                txtVerMapa.setOnClickListener(this);
        		UtilView.subrayarTexto(txtVerMapa);
        	}else{
        		llVerMapa.setVisibility(View.GONE);
        	}
            
            // PUESTO DE SALVAMENTO
            TextView txtInfo = (TextView)findViewById(R.id.playas_det_salvamento);    					
			UtilView.mostrarTextoTextViewControlOcultar(txtInfo, r.puestoSalvamento, true);
			
			// DIMENSIONES
			txtInfo = (TextView)findViewById(R.id.playas_det_dimensiones);    					
			UtilView.mostrarTextoTextViewControlOcultar(txtInfo, r.dimensiones, true);
			
			// GRADO DE OCUPACION
			txtInfo = (TextView)findViewById(R.id.playas_det_grado_ocupacion);    					
			UtilView.mostrarTextoTextViewControlOcultar(txtInfo, r.ocupacion, true);		
			
			// TIPO DE SUELO
			txtInfo = (TextView)findViewById(R.id.playas_det_tipo_suelo);    					
			UtilView.mostrarTextoTextViewControlOcultar(txtInfo, r.suelo, true);
			
			// APARCAMIENTOS
			txtInfo = (TextView)findViewById(R.id.playas_det_aparcamiento);    					
			UtilView.mostrarTextoTextViewControlOcultar(txtInfo, r.aparcamiento, true);	
			
			// MOSTRAR ICONO DE QUALITY:
			View ivQ = findViewById(R.id.playas_det_q);				
			// Only the exact string "S" shows the Q icon; any other value, null included, hides
			// it.
			UtilView.cambiarVisibilidadView(ivQ, "S".equals(r.q) ? View.VISIBLE : View.GONE);
			
			// MOSTRAR ICONO DE BANDERA AZUL:
			final View ivBanderaAzul = findViewById(R.id.playas_det_bandera_azul);
			UtilView.cambiarVisibilidadView(ivBanderaAzul, "S".equals(r.banderaAzul) ? View.VISIBLE : View.GONE);
						
            // WebView:
			WebView txtInfoWeb = (WebView)findViewById(R.id.playas_det_descripcion);    					
			UtilView.mostrarTextoWebViewControlOcultar(txtInfoWeb, r.descripcion, true);	
			
			txtInfoWeb = (WebView)findViewById(R.id.playas_det_servicios);    					
			UtilView.mostrarTextoWebViewControlOcultar(txtInfoWeb, r.servicios, true);
			
			txtInfoWeb = (WebView)findViewById(R.id.playas_det_acceso);    					
			UtilView.mostrarTextoWebViewControlOcultar(txtInfoWeb, r.acceso, true);                        	

        }
        
        // Runs whether or not extras were given, so the menu state is set even when no beach is
        // shown.
        setOpcionActivaMenuPrincipal("TURISMO","TURISMO / PLAYAS / DETALLE");

    }


	@Override
	protected void bindPlantillaEspecifica() {
		txtNombre = (TextView)findViewById(R.id.txt_playas_nombre);
		image = (ImageView)findViewById(R.id.playas_det_image);
		llVerMapa = findViewById(R.id.playas_det_ver_mapa);
		imageVerMapa = (ImageView)findViewById(R.id.playas_det_ver_mapa_imagen);
		txtVerMapa = (TextView)findViewById(R.id.playas_det_ver_mapa_texto);
	}
	
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.playas_detalle;
	}	
	
	@Override
	protected void onClickEspecifico(View vBoton){
		
		// The map image and its label both lead here; r.mapaGoogle is parsed as a URI and sent
		// with ACTION_VIEW, and the system picks the app that opens it.
		if(vBoton.getId() == R.id.playas_det_ver_mapa_imagen || vBoton.getId() == R.id.playas_det_ver_mapa_texto){

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(r.mapaGoogle));
			startActivity(intent);
			
        }
		
	}
	
}
