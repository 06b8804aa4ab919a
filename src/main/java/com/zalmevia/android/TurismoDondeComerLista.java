/*
 * Lists the eating places for one localizacion, read from an XML file in the app's files
 * directory. "Ciudad" uses the city cache and any other value uses the Alrededores cache; both
 * caches are static lists shared by every instance. onStart picks one of two paths. When the
 * configured dondeComer.max differs from idMaxDondeComerDisponible, refrescarPantalla clears the
 * caches and downloads on a worker thread. Otherwise mostrarDatosEspere loads from the cache or
 * the file. Both paths post updateResults, which builds the adapter and restores the views. The
 * static listView hands the tapped list over to TurismoDondeComerDetalle.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TurismoDondeComerLista extends ActivityGeneral {


	/**
	 * Static caches, one per area, shared across screens; null means the XML has to be read again,
	 * and both are set to null before every download.
	 */
	static ArrayList<TurismoDondeComerVO> aRegistrosCiudad = null;
	static ArrayList<TurismoDondeComerVO> aRegistrosAlrededores = null;
	
	String localizacion;
	
	private final String TAG = TurismoDondeComerLista.class.getSimpleName();
	
	/**
	 * Static so the detail screen can read items from it; onStart, item taps and onDestroy keep it
	 * pointing at the list that is in front, or set it to null.
	 */
	static ListView listView;
	ScrollView viewPrincipal;
	View vGeneral; 
	View vProgress;
	TextView txtFechaActualizacion;
	ImageView bbActualizar;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
	    if(extras != null){
	    	localizacion = extras.getString("localizacion");
	    }
	    
	    //Inflo el layout
        LayoutInflater inflater = this.getLayoutInflater();
        // The specific template is the vacio layout and nothing is bound for it, so the list, the
        // update date and the progress layouts are inflated here into containers found by id.
        LinearLayout 	llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
        inflater.inflate(this.getResources().getLayout(R.layout.turismo_donde_comer_lista), llPrincipal);

	    //Inflo el layout
        LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
        inflater.inflate(this.getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
        
	    //Inflo el layout
        LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
        inflater.inflate(this.getResources().getLayout(R.layout.actualizando_datos), llActualizando);

        viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
        vGeneral 	  = findViewById(R.id.viewGeneral);
        vProgress 	  = findViewById(R.id.viewProgreso);

        txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);
        bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
        bbActualizar.setOnClickListener(this);
        txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("DONDE_COMER"));

        viewPrincipal.setVisibility(View.GONE);
        llPrincipal.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_donde_comer);

        setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE COMER / " + localizacion.toUpperCase() );
	}

	@Override
	protected void onStart() {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_donde_comer);
		// tieneQueActualizarContenidos runs on the UI thread and may first refresh the
		// configuration itself before comparing versions.
		if (tieneQueActualizarContenidos())
			aHandler.post(refrescarPantalla);
		else 
			aHandler.post(mostrarDatosEspere);
	}

	final Handler aHandler = new Handler();
	
	/**
	 * Cache path: when this area's cache is null, it hides the refresh button, the progress view
	 * and the list while a worker reads the XML.
	 */
	final Runnable mostrarDatosEspere = new Runnable(){
		public void run() {
			ArrayList<TurismoDondeComerVO> aRegistros;
			if("Ciudad".equals(localizacion)){
				aRegistros = aRegistrosCiudad;
			}else{
				aRegistros = aRegistrosAlrededores;
			}
			
			if(aRegistros == null){
				bbActualizar.setVisibility(View.INVISIBLE);
				vProgress.setVisibility(View.GONE);
				listView.setVisibility(View.INVISIBLE);
				vGeneral.refreshDrawableState();
			}
			// getListaRegistros fills the static cache off the UI thread; updateResults then calls
			// it again on the UI thread and gets that cached list instead of parsing twice.
			new Thread (new Runnable() {
					@Override
					public void run() {
					    getListaRegistros();
					    aHandler.post(updateResults);
					}
			}).start();

		}
	};
	
	/**
	 * Download path: shows the progress view and hides the list and the refresh button until
	 * finalActualizacion shows them again.
	 */
	final Runnable refrescarPantalla = new Runnable(){
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();
			// Se vacía la caché para que updateResults lea el fichero recién descargado.
			aRegistrosCiudad = null;
			aRegistrosAlrededores = null;
			new Thread (new Runnable() {
					@Override
					public void run() {
					    // refrescarContenidos borra las imágenes anteriores cuando ya ha leído la respuesta,
					    // así que una descarga fallida las conserva
					    refrescarContenidos("DONDE_COMER");
					    aHandler.post(updateResults);
					}
			}).start();
		}
	};



	/**
	 * Always posted to aHandler, so it runs on the UI thread after either worker finishes; it
	 * rebuilds the adapter even when the data did not change.
	 */
	final Runnable updateResults = new Runnable(){
		public void run() {
			generarListaRegistros();
			finalActualizacion();
		}
	};
	
	/**
	 * The update date is read again because a download may have changed it; the adapter wraps the
	 * current area's list from getListaRegistros.
	 */
	private void generarListaRegistros(){
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("DONDE_COMER"));	
		ArrayList<TurismoDondeComerVO> aRegistros = getListaRegistros();
		TurismoDondeComerAdapter adapter = new TurismoDondeComerAdapter(this, R.layout.turismo_donde_comer_lista_linea, aRegistros);

		if(listView != null){
			listView.setAdapter(adapter); 
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					// Only the position and localizacion travel in the intent; the detail screen
					// gets the record back through listView.getItemAtPosition, e.g. tapping the
					// third row sends position 2.
					Intent i = new Intent(TurismoDondeComerLista.this, com.zalmevia.android.TurismoDondeComerDetalle.class);
					i.putExtra("position", position);
					i.putExtra("localizacion", localizacion);
					startActivity(i);
				}
			});
		}		
	}


	/**
	 * The configured dondeComer.max is compared with idMaxDondeComerDisponible, using -1 as the
	 * fallback passed to UtilNumeros.strToLongDef. When ultimaVersionDisponible is empty, the
	 * configuration is refreshed first, synchronously on the calling thread.
	 */
	protected boolean tieneQueActualizarContenidos() {
	if("".equals(ultimaVersionDisponible))
			refrescarContenidos("CONFIGURACION");
		
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("dondeComer.max"), -1);
		return (idMaxRegistroBBDD != idMaxDondeComerDisponible);		
	}
	
	 /**
	  * codErrorRefrescarDatos is checked against the "ERROR" literal to show the toast. The list,
	  * progress view and button are restored in every case, so a failed download still shows
	  * whatever getListaRegistros read.
	  */
	 public final void finalActualizacion() {
	        if(codErrorRefrescarDatos == "ERROR")
	        	Toast.makeText(this, R.string.error_actualizacion , Toast.LENGTH_LONG).show();

    			vProgress.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    			bbActualizar.setVisibility(View.VISIBLE);
	    }

	@Override
	protected void bindPlantillaEspecifica() {

	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}
	
	/**
	 * Refresh button: when offline it only calls avisarOffLine. Otherwise, after SI, a worker
	 * clears both caches and posts refrescarPantalla, which clears them again on the UI thread.
	 */
	@Override
	protected void onClickEspecifico(View view) {
		if(view.getId() == R.id.imgBtnRefrescarCab){
			if(!isOnline())
				avisarOffLine();
			else{
				Dialog dialog = new AlertDialog.Builder(TurismoDondeComerLista.this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread (new Runnable() {
							@Override
							public void run() {
								aRegistrosCiudad = null;
								aRegistrosAlrededores = null;
							    aHandler.post(refrescarPantalla);
							}
						}).start();
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				dialog.show();
			}
		}
	}
	
	/**
	 * Returns the cached list for localizacion, or parses dondeComer<localizacion>.xml (e.g.
	 * dondeComerCiudad.xml). Only lugar elements whose id is 0 or more and whose localizacion
	 * property equals this screen's are kept. Any exception ends parsing and keeps the records
	 * added so far, which is an empty list if the file is missing.
	 */
	private ArrayList<TurismoDondeComerVO> getListaRegistros(){
		ArrayList<TurismoDondeComerVO> aRegistros;
		if("Ciudad".equals(localizacion)){
			aRegistros = aRegistrosCiudad;
		}else{
			aRegistros = aRegistrosAlrededores;
		}
		
		if(aRegistros == null){
			aRegistros = new ArrayList<TurismoDondeComerVO>(); 
			try {
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    // No resolver entidades externas del XML descargado, si el parser lo permite
			    try {
			        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (Exception e) { }
			    DocumentBuilder builder = factory.newDocumentBuilder();
			        
			    String pathXML = getPathFicherosAplicacion() + "dondeComer" + localizacion + ".xml";
			     
			    Document dom = builder.parse(new File(pathXML));
			    
			    NodeList items = dom.getDocumentElement().getElementsByTagName("lugar");
	
			    for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++){
			    	Node item = items.item(iNoticia);
				    HashMap<String, String> propiedades = getPropiedadesNodoXML(item);
				    long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);
				    String slLocalizacion = (propiedades.get("localizacion"));
		    	    if(id > -1 && localizacion.equals(slLocalizacion)){
			    	    TurismoDondeComerVO registro = new TurismoDondeComerVO();
				    	registro.id = id;
				    	registro.nombre = propiedades.get("nombre");
				    	registro.localidad = propiedades.get("localidad");
				    	registro.direccion = propiedades.get("direccion");
				    	registro.telefono = propiedades.get("telefono");
				    	registro.email = propiedades.get("email");
				    	registro.web = propiedades.get("web");
				    	registro.tiene_q = propiedades.get("tiene_q");
				    	// Only callejero goes through UtilString.noNull; the detail screen tests
				    	// it with "".equals to decide whether to show the map row.
				    	registro.callejero = UtilString.noNull(propiedades.get("callejero"));
				    	aRegistros.add(registro);
		    	    }
			    }
		   }catch (Exception e) { }
	}
		// The result is stored even when parsing failed, so an empty list stays cached until a
		// refresh sets the caches to null.
		if("Ciudad".equals(localizacion)){
			aRegistrosCiudad = aRegistros;
		}else{
			aRegistrosAlrededores = aRegistros;
		}
		
	     return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The comparison is by identity with this screen's ListView, so a newer list screen that
		// has taken over the static field keeps it.
		if (listView == findViewById(R.id.lv_donde_comer)) {
			listView = null;
		}
	}
}
