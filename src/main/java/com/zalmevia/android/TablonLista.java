/*
 * Lists board entries parsed from a locally stored tablon.xml, caching them in the static
 * aNoticias so later instances reuse the parsed list. onStart compares the configured maximum id
 * with idMaxTablonDisponible: on a mismatch refrescarPantalla shows the progress view and
 * refreshes contents on a background thread, otherwise mostrarDatosEspere shows what is cached or
 * stored. Both paths end by posting updateResults to aHandler, which rebuilds the adapter on the
 * main thread and restores the views. Tapping a row opens TablonDetalle with the entry's fields as
 * extras.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TablonLista extends ActivityGeneral {
	
	/**
	 * Shared by every instance; null means the XML must be read again on the next
	 * getListaRegistros call.
	 */
	static ArrayList<TablonVO> aNoticias = null;
	ListView listView;
	View vGeneral;
	View vProgress;
	ImageView bbActualizar;
	TextView txtFechaActualizacion;
	ScrollView viewPrincipal;
	
	private final String TAG = TablonLista.class.getSimpleName();	 
	
	/**
	 * Created on the main thread, so runnables posted to it from worker threads run where views
	 * may be touched.
	 */
	final Handler aHandler = new Handler(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = getLayoutInflater();
		
		LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.tablon_lista), llPrincipal);
		
		LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
				
		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("TABLON"));
								
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);
		
		listView = (ListView)findViewById(R.id.lv_noticias);
		
		setOpcionActivaMenuPrincipal("NOTICIAS","ACTUALIDAD / TABLÓN");		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Chooses between downloading fresh contents and showing the cached or stored list each
		// time the screen becomes visible.
		if (this.tieneQueActualizarContenidos())
			aHandler.post(refrescarPantalla);
	    else
			aHandler.post(mostrarDatosEspere);			
	}
	
	final Runnable mostrarDatosEspere = new Runnable() {
		public void run() {			
			// With nothing cached, the list and refresh button are hidden until updateResults has
			// parsed the file; the progress view stays hidden because no download happens on this
			// path.
			if (aNoticias==null){

				bbActualizar.setVisibility(View.INVISIBLE);
				vProgress.setVisibility(View.GONE);
				listView.setVisibility(View.INVISIBLE);
				vGeneral.refreshDrawableState();		            

			}
			
			// The worker thread only posts updateResults, so the list is built on a later
			// main-thread turn rather than inside this runnable.
			new Thread(new Runnable() { 
	            public void run() { 		               
	                aHandler.post(updateResults);
	            }
	        }).start();	
		}
	};	
		
	private void generarListaRegistros(){
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("TABLON"));
		// A new adapter is built on every call, over the cached list or a freshly parsed one.
		final ArrayList<TablonVO> aRegistros = this.getListaRegistros();
		
		final TablonAdapter noticiasAdapter;
		noticiasAdapter = new TablonAdapter(this, R.layout.tablon_lista_linea, aRegistros);
		if (listView!=null){
			listView.setAdapter(noticiasAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {											
					TablonVO n = (TablonVO) listView.getItemAtPosition(position);
					
			        Intent intent = new Intent(TablonLista.this, TablonDetalle.class);
			        // The extra keys must match the names TablonDetalle reads.
			        intent.putExtra("id",n.id);
				    intent.putExtra("titular",n.titular);
				    intent.putExtra("resumen", n.resumen);				    
				    intent.putExtra("fechaDesde",n.fechaDesde);
				    intent.putExtra("fechaHasta",n.fechaHasta);
				    intent.putExtra("texto",n.texto);				    		  	      				    				        
				    startActivity(intent);
			   }		
			});
		}
	}
	
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();		            

			
			new Thread(new Runnable() { 
	            public void run() { 
	               
	                // Runs on the worker thread; the views were already switched to the progress
	                // state on the main thread before it started.
	                refrescarContenidos("TABLON"); 
	                // Se vacía la caché para que updateResults lea el fichero descargado
	                aNoticias = null;
	                aHandler.post(updateResults);
	            }
	        }).start();	
		}
	};

	final Runnable updateResults = new Runnable() {
        public void run() {
        	generarListaRegistros();
        	
        	finalActualizacion();	        			
        }
    };
    	
	protected boolean tieneQueActualizarContenidos(){
		// When ultimaVersionDisponible is still empty, the configuration contents are refreshed
		// before the comparison below.
		if ("".equals(ultimaVersionDisponible)) this.refrescarContenidos("CONFIGURACION");
		// Any difference between the stored tablon.max and idMaxTablonDisponible, higher or lower,
		// returns true and triggers a refresh; -1L is passed as the parse default.
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("tablon.max"),-1L);
		return idMaxRegistroBBDD != idMaxTablonDisponible; 
	}
	
	public final void finalActualizacion(){
		// Shows the error toast when the last refresh reported ERROR, then returns progress, list
		// and button to their normal state whatever the outcome.
		if (codErrorRefrescarDatos=="ERROR") Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}
	
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}
	
	protected void bindPlantillaEspecifica() {
	}	
	
	protected void onClickEspecifico(View v) {
		
		if (v.getId()==R.id.imgBtnRefrescarCab) {
			if (!isOnline())
				this.avisarOffLine();
			else{
				Dialog dialog =  new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread(new Runnable() { 
			            public void run() { 			               
			            	// The cache is cleared here, and refrescarPantalla is posted back to
			            	// the main thread because it changes views.
			            	TablonLista.aNoticias = null;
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
	 * Parses tablon.xml only when nothing is cached; otherwise returns the cached list unchanged.
	 */
	private ArrayList<TablonVO> getListaRegistros() {
		if (aNoticias==null){
			aNoticias = new ArrayList<TablonVO>();
			
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();				
				DocumentBuilder db = dbf.newDocumentBuilder();
				
				String pathXML = getPathFicherosAplicacion()+"tablon.xml";
				Document dom = db.parse(new File(pathXML));
				
				Element docEle = dom.getDocumentElement();
	
				NodeList items = docEle.getElementsByTagName("noticia");
				
				// Each noticia element whose id yields a value above -1 becomes an entry; with
				// three elements where the second has no id and the parse returns the -1 default
				// for it, the list holds two.
				for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
					Node item = items.item(iNoticia);
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item) ;
					long id = UtilNumeros.strToLongDef(propiedades.get("id"),-1L);
					if (id>-1){
						TablonVO registro = new TablonVO();
						registro.id = id;
						registro.titular = propiedades.get("titular");				
						registro.resumen = propiedades.get("resumen");
						// Dates start as empty strings and are rewritten as yyyyMMdd only when the
						// Spanish-format source is present, so a missing date becomes empty text
						// rather than null.
						registro.fechaDesde = "";
						if (propiedades.get("fecha_desde")!=null && !"".equals(propiedades.get("fecha_desde"))) 
							registro.fechaDesde =UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_desde")) , "yyyyMMdd");
						registro.fechaHasta = "";
						if (propiedades.get("fecha_hasta")!=null && !"".equals(propiedades.get("fecha_hasta"))) 
							registro.fechaHasta =UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_hasta")) , "yyyyMMdd");
						registro.texto = propiedades.get("texto");								
						
						aNoticias.add(registro);
					}
				}
			}
			catch (Exception e) {
				// Lo leído se muestra, pero no queda en caché: el próximo inicio vuelve a leer el fichero.
				ArrayList<TablonVO> leidas = aNoticias;
				aNoticias = null;
				return leidas;
			}			
		}
		return aNoticias;
	}
	
}
