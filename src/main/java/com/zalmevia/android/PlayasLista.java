/*
 * Shows the list of beaches and keeps it current. onCreate inflates the screen into the base
 * template, and onStart either shows the cached data (mostrarDatosEspere) or downloads fresh
 * contents (refrescarPantalla), depending on whether the configuration reports newer data. Both
 * paths end by posting updateResults to the main thread. updateResults builds a PlayasAdapter from
 * getListaRegistros, which parses playas.xml and playasEstado.xml into the static aPlayas cache,
 * and then finalActualizacion shows the list again. The static listView and aPlayas are shared
 * with PlayasDetalle and between instances, so every path that changes the data clears aPlayas
 * before reloading.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class PlayasLista extends ActivityGeneral{

	private final String TAG = PlayasLista.class.getSimpleName();
	
	/**
	 * Container for the "updating" indicator, shown only while contents are being downloaded.
	 */
	View vProgress;
	View vGeneral;
	/**
	 * Static so PlayasDetalle can resolve an item by position. Every onCreate, and a tap on a row,
	 * reassigns it.
	 */
	static ListView listView = null;
	
	ImageView bbActualizar;
	ImageView bbBanderas;
	
	ScrollView viewPrincipal;
	TextView txtFechaActualizacion;
	View llPlayasBanderas;
	TextView txtFechaActualizacionBanderas;
	
	/**
	 * Static cache shared across instances. Null means not loaded. getListaRegistros parses the
	 * files only while this is null, so refrescarPantalla clears it before each download.
	 */
	static ArrayList<PlayasVO> aPlayas = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the main thread, where views may be touched.
	 */
	final Handler aHandler = new Handler();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = getLayoutInflater();
		
		LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
		// The specific template is the vacio layout, so the real list screen is inflated here by
		// hand into llPrincipal.
		inflater.inflate(getResources().getLayout(R.layout.playas_lista), llPrincipal);
		
		LinearLayout llFechaActualizacion = (LinearLayout)findViewById(R.id.llFechaActualizacion);
    	inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);			
		
		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		
		txtFechaActualizacion = (TextView)findViewById(R.id.txt_fecha_actualizacion);
		
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		
		bbBanderas = (ImageView)findViewById(R.id.imgBtnBanderasPlayas);
		bbBanderas.setOnClickListener(this);
		
		txtFechaActualizacionBanderas = (TextView)findViewById(R.id.lst_playas_banderas_txt_actualizado);
		llPlayasBanderas = findViewById(R.id.lst_playas_banderas);
		
		// Shows the stored date of the PLAYAS contents straight away; generarListaRegistros writes
		// it again after each load.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("PLAYAS"));
				
		viewPrincipal.setVisibility(View.GONE);
		
		llPrincipal.setVisibility(View.VISIBLE);
		
	    listView = (ListView) findViewById(R.id.lv_playas);
		
	    setOpcionActivaMenuPrincipal("TURISMO","TURISMO / PLAYAS");
	    
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_playas);
		
		// Refrescar los datos solo si hay cambios pendientes; si no, mostrar los que ya hay:
		if(!tieneQueActualizarContenidos() && !tieneQueActualizarContenidosEstados()){
			// No pending changes, so the cached or on-disk data is shown without downloading.
			aHandler.post(mostrarDatosEspere);
		}else{
			aHandler.post(refrescarPantalla);
		}
		
	}
	
	final Runnable mostrarDatosEspere = new Runnable() {
        public void run() {
                // With no cache yet, the refresh button and list stay hidden until
                // finalActualizacion shows them; progress stays hidden because nothing is being
                // downloaded.
                if(PlayasLista.aPlayas == null){
                        bbActualizar.setVisibility(View.INVISIBLE);
                        vProgress.setVisibility(View.GONE);
                        PlayasLista.listView.setVisibility(View.INVISIBLE);
                        vGeneral.refreshDrawableState();
                }
                // The worker thread only posts updateResults, so the list is built on the main
                // thread in a later message.
                Thread mThread = new Thread(new Runnable() {
                        public void run() {                             
                                aHandler.post(updateResults);
                        }
                });
                mThread.start();
        }
	};

	final Runnable refrescarPantalla = new Runnable() {
        public void run() {
           	// Hides the refresh button while downloading, so a second refresh cannot start from it
           	// until finalActualizacion shows it again.
           	bbActualizar.setVisibility(View.INVISIBLE);
		    vProgress.setVisibility(View.VISIBLE);
		    PlayasLista.listView.setVisibility(View.INVISIBLE);
		    vGeneral.refreshDrawableState();
		    // Se vacía la caché para que updateResults lea los ficheros recién descargados.
		    aPlayas = null;
	        // Downloads run off the main thread in this order: beaches first, then their states;
	        // updateResults is posted only after both return.
	        Thread mThread = new Thread(new Runnable() {
	           public void run() {
	        		// Obtener los datos más recientes de playas y lanzar el final de la actualización:
	        		refrescarContenidos("PLAYAS");
	        		refrescarContenidos("PLAYAS_ESTADO");
	        		aHandler.post(updateResults);
	           }
	        });
	        mThread.start();
        }
	};
	
	final Runnable updateResults = new Runnable() {
        public void run() {

			// Must run on the main thread because it replaces the adapter and changes views; both
			// loading paths post it through aHandler.
			generarListaRegistros();
			
			finalActualizacion();
			
        }
	};
	
	/**
	 * Builds a new adapter on each call, so the rows always reflect the current aPlayas cache.
	 */
	private void generarListaRegistros(){ 
	
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("PLAYAS"));
		
		final ArrayList<PlayasVO> aRegistros = getListaRegistros();
		// Crear el adaptador con el array:
		PlayasAdapter adapter = new PlayasAdapter(this, R.layout.playas_lista_linea, aRegistros);
	
		// Para cada entrada del array crear una línea:
		if (listView != null) {
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
		        	listView = (ListView) parent;
		        	Intent intent = new Intent(PlayasLista.this, PlayasDetalle.class);
			        // PlayasDetalle uses this position with the static listView to find the same
			        // PlayasVO.
			        intent.putExtra("position", position);
			        startActivity(intent);

		        }
		    });
		}
		
	}

	protected boolean tieneQueActualizarContenidos(){
		
		// Si todavía no se ha cargado la información de la última versión:
		if("".equals(ultimaVersionDisponible)){
			
			refrescarContenidos("CONFIGURACION");
			
		}
		
		// Reads the stored maximum beach id, or -1 when it is not a number; a refresh is needed
		// when it differs from idMaxPlayaDisponible, so 57 against 57 gives false and 57 against
		// 58 gives true.
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("playas.max"), -1L);
		
		return (idMaxRegistroBBDD != idMaxPlayaDisponible);
		
	}
	
	protected boolean tieneQueActualizarContenidosEstados(){
		
		// Si todavía no se ha cargado la información de la última versión:
		if("".equals(ultimaVersionDisponible)){
			
			refrescarContenidos("CONFIGURACION");
			
		}
		
		String ultimaFechaActualizado = getParametroConfiguracion("playas.fecha_actualizacion_banderas");
		// A missing parameter counts as empty text, so it matches only when the available state
		// date is also empty.
		ultimaFechaActualizado = (ultimaFechaActualizado == null)?"":ultimaFechaActualizado;
		
		return !ultimaFechaActualizado.equals(ultimaActualizacionEstadosPlayaDisponible);
		
	}	
	
	public final void finalActualizacion(){
		
		// Lanzar mensaje de error si fue necesario:
		if(codErrorRefrescarDatos == "ERROR"){
			
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
			
		}
		
		// Mostrar la fecha que indica a qué hora se actualizaron los estados de las playas:
		String ultimaFechaActualizado = getParametroConfiguracion("playas.fecha_actualizacion_banderas");
		ultimaFechaActualizado = (ultimaFechaActualizado == null)?"":ultimaFechaActualizado;
		
		if("".equals(ultimaFechaActualizado)){
			
			// With no state date known, the whole flag banner is hidden instead of showing an
			// empty label.
			llPlayasBanderas.setVisibility(View.GONE);
			
		}else{
			
			llPlayasBanderas.setVisibility(View.VISIBLE);
			txtFechaActualizacionBanderas.setText("ACTUALIZADO: " + ultimaFechaActualizado);
			
		}
		
		// Ocultar icono de progreso y mostrar lista:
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
	
	@Override
	protected void onClickEspecifico(View vBoton){
		
		// A refresh needs a connection; when online, a confirmation dialog asks first and only
		// "SI" starts the download.
		if(vBoton.getId() == R.id.imgBtnRefrescarCab){

            if (!isOnline()) {
            	avisarOffLine();
        	}else{
        		final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("¿Actualizar datos?")
                .setPositiveButton("SI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                        	Thread mThread = new Thread(
                                new Runnable() {
                                    public void run() {
                                        // Clears the cache on a worker thread and posts
                                        // refrescarPantalla, which touches views, back to the main
                                        // thread.
                                        aPlayas = null;
                                        aHandler.post(refrescarPantalla);
                                    }
                                });
                            mThread.start();
                        }
                }).setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                        }
                }).create();
                dialog.show();
        	}
			
        }else if(vBoton.getId() == R.id.imgBtnBanderasPlayas){

        	// The flag-information URL comes from the downloaded configuration and is opened by
        	// whatever app handles ACTION_VIEW.
        	String urlBanderas = getParametroConfiguracion("playas.url_banderas");

        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlBanderas));
			startActivity(intent);
			
        }
		
    }
	
    /**
     * Linear search with no early exit, so with duplicate ids the last match wins; returns null
     * when no beach has the id.
     */
    private PlayasVO getVOById(ArrayList<PlayasVO> aPlayas, long id){
    	
    	PlayasVO r = null;
    	
    	for(int i=0;i<aPlayas.size();i++){
    		
    		if(aPlayas.get(i).id == id){
    			
    			r = aPlayas.get(i);
    			
    		}
    		
    	}
    	
    	return(r);
    	
    }
		
	/**
	 * Parses only while the cache is empty. The first pass creates one PlayasVO per playa element
	 * in playas.xml; the second pass copies the flag fields from playasEstado.xml onto the beach
	 * with the same id. A state entry whose id matches no beach is ignored, and a beach without a
	 * state entry keeps null flag fields, which hides its flag block.
	 */
	private ArrayList<PlayasVO> getListaRegistros(){

		if(aPlayas==null){
			
	        aPlayas = new ArrayList<PlayasVO>();
			PlayasVO r;
			// Any exception keeps the beaches added so far for this display, but the list is not
			// cached: the next start reads the files again.
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder parser = factory.newDocumentBuilder();
				String pathXML = getPathFicherosAplicacion() + "playas.xml";
				Document dom = parser.parse(new File(pathXML));
				NodeList items = dom.getDocumentElement().
						getElementsByTagName("playa");
				for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
					Node item = items.item(iNoticia);
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

					long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1L);
					// A missing or non-numeric id becomes -1 and is skipped; id 0 is accepted.
					if(id > -1){
						r = new PlayasVO();
						r.id = id;
						r.nombre = propiedades.get("nombre");
						r.q = propiedades.get("q");
						r.banderaAzul = propiedades.get("bandera_azul");
						r.mapaGoogle = propiedades.get("mapa_google");
						r.puestoSalvamento = propiedades.get("puesto_salvamento");
						r.dimensiones = propiedades.get("dimensiones");
						r.ocupacion = propiedades.get("ocupacion");
						r.suelo = propiedades.get("suelo");
						r.aparcamiento = propiedades.get("aparcamiento");
						r.descripcion = propiedades.get("descripcion");
						r.servicios = propiedades.get("servicios");
						r.acceso = propiedades.get("acceso");
						
						aPlayas.add(r);
					}
				}
				
				// Ahora leer el archivo de estados de playas:
				pathXML = getPathFicherosAplicacion() + "playasEstado.xml";
				dom = parser.parse(new File(pathXML));
				items = dom.getDocumentElement().getElementsByTagName("playa");
				for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
					Node item = items.item(iNoticia);
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

					long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1L);
					if(id > -1){
						r = getVOById(aPlayas, id);
						if(r != null){
							r.bandera = propiedades.get("bandera");
							r.fechaBandera = propiedades.get("fecha");
							r.estadoBandera = propiedades.get("estado");
							r.observacionesBandera = propiedades.get("observaciones");
						}
					}
				}
				
			} catch (Exception e) {
				ArrayList<PlayasVO> leidas = aPlayas;
				aPlayas = null;
				return(leidas);
			}
		}
		return(aPlayas);
	}	

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView == findViewById(R.id.lv_playas)) {
			listView = null;
		}
	}
}
