/*
 * Shows the tourism opening-hours centres read from Horarios.xml in a list and opens
 * TurismoHorariosDetalle with the tapped position. onStart uses tieneQueActualizarContenidos to
 * choose between refrescarPantalla, which downloads the HORARIOS content on a worker thread, and
 * mostrarDatosEspere, which only reloads. Both paths end by posting updateResults to aHandler, so
 * the list is filled and the progress view hidden on the UI thread. The parsed centres stay cached
 * in the static aCentros across instances. The static listView is reassigned on start and on each
 * tap, and released on destroy.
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

public class TurismoHorariosLista extends ActivityGeneral  {

	private final String TAG = TurismoHorariosLista.class.getSimpleName();
	
	/**
	 * Static and shared by every instance of this screen. onStart, each item tap and onDestroy
	 * reassign it so that it points at the list of the screen in front.
	 */
	static ListView listView = null;

	TextView txtFechaActualizacion;
	
	View vProgress;
	View vGeneral;
	ImageView bbActualizar;
	ScrollView viewPrincipal;

	/**
	 * Cache for the whole process, where null means not loaded yet. refrescarPantalla, the refresh
	 * dialog and a failed parse reset it to null, so the next getListaRegistros reads the file
	 * again.
	 */
	static ArrayList<TurismoHorariosVO> aCentros = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		
		//Parte comun de la plantilla
		LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		// The list layout is added into the template's llPrincipal here, while
		// getIdPlantillaEspecifica only supplies R.layout.vacio for this screen.
		inflater.inflate(getResources().getLayout(R.layout.turismo_horarios_lista), llPrincipal);
		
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
		
		// Shows the stored date before any load; generarListaRegistros writes it again after each
		// load.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("HORARIOS"));
				
		// Hides the template's scroll view so only the inflated list area is shown.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);
	
		listView = (ListView) findViewById(R.id.lv_horarios);
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / HORARIOS Y TARIFAS");
	}
 
	protected void onStart () {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_horarios);
		
		// A version mismatch forces a download first; otherwise the cached or on-disk data is
		// shown without going to the network.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		}
		else {
			aHandler.post(mostrarDatosEspere);
		}
	}

	
	/**
	 * Created with the activity on the UI thread, so Runnables posted to it from the worker
	 * threads below run on that thread and may change views.
	 */
	final Handler aHandler = new Handler();
	
	/**
	 * Loads without downloading. When nothing is cached yet, the button and list stay hidden until
	 * finalActualizacion shows them again.
	 */
	final Runnable mostrarDatosEspere = new Runnable() {
		public void run() {
			if (aCentros == null) {
				bbActualizar.setVisibility(View.INVISIBLE);
				vProgress.setVisibility(View.GONE);
				listView.setVisibility(View.INVISIBLE);
				vGeneral.refreshDrawableState();
			}
			// The thread only posts updateResults, so the parse in getListaRegistros still runs on
			// the UI thread, in a later message.
			Thread thread = new Thread(new Runnable(){
			    public void run() {
					aHandler.post(updateResults);
			    }
			});
			thread.start();
		}
	};

	
	/**
	 * Hides the button and list and shows the progress view before the download starts;
	 * finalActualizacion restores all three.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();
			// Se vacía la caché para que updateResults lea el fichero recién descargado.
			aCentros = null;
			// refrescarContenidos runs off the UI thread, and updateResults is posted only once it
			// has returned.
			Thread thread = new Thread(new Runnable(){
				public void run() {
					refrescarContenidos("HORARIOS");			
					aHandler.post(updateResults);
			    }
			});
			thread.start();
		}
	};

	/**
	 * Fills the list first, then finalActualizacion makes it visible and shows the error toast if
	 * needed.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			generarListaRegistros();
			finalActualizacion();
		}
	};


	/**
	 * Builds a new adapter on each call from getListaRegistros, which parses only when aCentros is
	 * null, and attaches it to the static listView when one is set.
	 */
	private void generarListaRegistros()
	{
		
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("HORARIOS"));

		ArrayList<TurismoHorariosVO> aRegistros = getListaRegistros();
		
		TurismoHorariosAdapter horariosAdapter = 
				new TurismoHorariosAdapter(this, R.layout.turismo_horarios_lista_linea, aRegistros);

		// listView is null once the screen that owned it was destroyed; in that case the adapter
		// is built but not attached.
		if (listView != null) {
			listView.setAdapter (horariosAdapter);
			listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					Intent intent = new Intent(TurismoHorariosLista.this, TurismoHorariosDetalle.class);
					// Only the position travels in the Intent; the TurismoHorariosVO itself stays
					// in the adapter.
					intent.putExtra("position", position);  
					startActivity(intent);
				}
			});
		}
		
	}

	/**
	 * Returns true when the configured horarios_version differs from the latest available version.
	 * An empty ultimaVersionDisponible first triggers a CONFIGURACION refresh on the calling
	 * thread.
	 */
	protected boolean tieneQueActualizarContenidos() {
		if ("".equals(ultimaVersionDisponible)) refrescarContenidos("CONFIGURACION");
		horariosVersion = getParametroConfiguracion("horarios_version");
		if (!horariosVersion.equals(ultimaVersionHorariosDisponible)) return true;
		return false;
	}

	/**
	 * Ends both load paths. It shows a long toast when the last refresh recorded ERROR, hides the
	 * progress view and shows the list and the refresh button again.
	 */
	final public void finalActualizacion() {
		
		if (codErrorRefrescarDatos == "ERROR") Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void bindPlantillaEspecifica() {}

	
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}
	
	/**
	 * Only the header refresh button is handled. When offline, avisarOffLine is called instead of
	 * showing the confirmation dialog.
	 */
	@Override
	protected void onClickEspecifico(View view) {
	    switch (view.getId()) {
			case R.id.imgBtnRefrescarCab:
				if (!isOnline()) {
					avisarOffLine();
				}
				else {
	                Dialog dialog = new AlertDialog.Builder(this)
	                    .setTitle("¿Actualizar datos?")
	                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
								// Clears the cache and posts refrescarPantalla, which then runs on
								// the UI thread through aHandler.
								Thread thread = new Thread(new Runnable(){
								    public void run() {
										aCentros = null;
										aHandler.post(refrescarPantalla);
								    }
								});
								thread.start();
	                        }
	                    })
	                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
	                    	// NO does nothing more; AlertDialog buttons dismiss the dialog
	                    	// themselves.
	                    	public void onClick(DialogInterface dialog, int whichButton) {
	                        }
	                    })
	                    .create();
	                dialog.show();
				}
	    		break;
		}
 	}	

	
	/**
	 * Parses only when the cache is null. Centres with an empty clave are skipped. If parsing
	 * throws, the centres added so far are shown but not cached, so the next start reads the file
	 * again.
	 */
	private ArrayList<TurismoHorariosVO> getListaRegistros()
	{
		// Assigned before parsing, so each centre is appended to the cache as soon as it is read.
		if (aCentros == null) {
			aCentros = new ArrayList<TurismoHorariosVO>();
			
	        try
	        {
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            String pathXML = getPathFicherosAplicacion()
						+ "Horarios.xml";
	            Document dom = builder.parse(new File(pathXML));  
	            Node item;
	            // getElementsByTagName finds centro elements at any depth in document order. That
	            // order becomes the list order and so the position sent to the detail screen.
	            NodeList items = dom.getDocumentElement().getElementsByTagName("centro");
	
	            for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++)
	            {
	            	item = items.item(iNoticia);            	
	            	HashMap<String, String> propiedades = getPropiedadesNodoXML(item);
	
	            	String clave = UtilString.noNull(propiedades.get("clave"));
	            	if (!"".equals(clave)) {
		            	// Unlike clave, the other properties are copied from the map without
		            	// noNull.
		            	TurismoHorariosVO registro = new TurismoHorariosVO();
		            	registro.clave = clave;
		            	registro.centro = propiedades.get("nombre");
		            	registro.descripcion = propiedades.get("descripcion");
						registro.foto = propiedades.get("foto");
						registro.audioguia = propiedades.get("audioguia");
						registro.callejero = propiedades.get("callejero");
		            	
		            	registro.gratis = propiedades.get("gratis");
		            	registro.accesible = propiedades.get("accesible");

		            	aCentros.add(registro);
	            	}
	            }        
	        }
	        catch (Exception ex) {
	        	ArrayList<TurismoHorariosVO> leidos = aCentros;
	        	aCentros = null;
	        	return leidos;
	        }
		}
		return aCentros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An identity check against this activity's own ListView, so a newer instance that has
		// taken over listView keeps it.
		if (listView == findViewById(R.id.lv_horarios)) {
			listView = null;
		}
	}
}
