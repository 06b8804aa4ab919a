/*
 * Lists tourist offices parsed from OficinasTurismo.xml and opens TurismoOficinasDetalle with the
 * tapped position. onStart either downloads the OFICINAS_TURISMO content on a worker thread
 * through refrescarPantalla, with updateResults posted back to aHandler, or builds the list at
 * once from the file on disk. Nothing is cached, so every generarListaRegistros call parses the
 * file again. TurismoOficinasDetalle gets the TurismoOficinasVO for a position through the static
 * listView. That field is pointed at this screen's list on start and on each tap, and released on
 * destroy while it is still this screen's.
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

public class TurismoOficinasLista extends ActivityGeneral  {

	/**
	 * TurismoOficinasDetalle reads items from this list by position and finishes itself when the
	 * field is null.
	 */
	static ListView listView = null;

	View vProgress;
	View vGeneral;
	ImageView bbActualizar;
	ScrollView viewPrincipal;

	TextView txtFechaActualizacion;
	
	private final String TAG = TurismoOficinasLista.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		
		//Parte comun de la plantilla
		LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		// The list layout goes into the template's llPrincipal, while getIdPlantillaEspecifica
		// only supplies R.layout.vacio.
		inflater.inflate(getResources().getLayout(R.layout.turismo_oficinas_lista), llPrincipal);
		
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
		
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("OFICINAS_TURISMO"));
		
		// Hides the template's scroll view so only the inflated list area is shown.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);
	
		listView = (ListView) findViewById(R.id.lv_oficinas);
		
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / OFICINAS DE TURISMO");
	}
	
	
 
	protected void onStart () {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_oficinas);
		
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		}
		else {
			// With no pending update, the views are restored and the list is built right away,
			// parsing the XML on the UI thread during onStart.
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			generarListaRegistros();

		}
	}

	/**
	 * Bound to the UI thread that creates the activity, so Runnables posted from worker threads
	 * may change views.
	 */
	final Handler aHandler = new Handler();
	
	/**
	 * Photos of previous downloads are deleted by refrescarContenidos once the new list has been
	 * read, so images of offices no longer listed don't remain and a failed download keeps them.
	 * The result is posted back to the handler.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			vGeneral.refreshDrawableState();
			Thread thread = new Thread(new Runnable(){
			    public void run() {
		            // refrescarContenidos borra las fotos descargadas anteriormente de las oficinas
		            // cuando ya ha leído la respuesta, así que una descarga fallida las conserva
					refrescarContenidos("OFICINAS_TURISMO");			
					// Posted back so that the view changes in updateResults run on the UI thread.
					aHandler.post(updateResults);
			    }
			});
			thread.start();
		}
	};

	/**
	 * Restores the views, then parses the file again and replaces the adapter, all within one
	 * UI-thread message.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};


	/**
	 * Creates a new TurismoOficinasAdapter over a freshly parsed list on each call. It attaches
	 * the adapter only when listView is set.
	 */
	private void generarListaRegistros()
	{
		
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("OFICINAS_TURISMO"));

		ArrayList<TurismoOficinasVO> aRegistros = getListaRegistros();
		
		TurismoOficinasAdapter adapter = new TurismoOficinasAdapter(this, R.layout.turismo_oficinas_lista_linea, aRegistros);

		if (listView != null) {
			listView.setAdapter (adapter);
			listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					Intent intent = new Intent(TurismoOficinasLista.this, TurismoOficinasDetalle.class);
					intent.putExtra("position", position);  
					startActivity(intent);
				}
			});
		}
		
	}

	/**
	 * Refreshes CONFIGURACION on the calling thread when the global or the offices' latest version
	 * is still empty. Returns true when the configured oficinas_turismo_version differs from
	 * ultimaVersionOficinasTurismoDisponible.
	 */
	protected boolean tieneQueActualizarContenidos() {
		if ("".equals(ultimaVersionDisponible)) refrescarContenidos("CONFIGURACION");
		String oficinasVersion = getParametroConfiguracion("oficinas_turismo_version");
		if ("".equals(ultimaVersionOficinasTurismoDisponible)) refrescarContenidos("CONFIGURACION");
		if (!oficinasVersion.equals(ultimaVersionOficinasTurismoDisponible)) return true;
		return false;
	}

	/**
	 * Shows a long toast when the last refresh recorded ERROR, then hides the progress view and
	 * shows the list and the refresh button.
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
	
	
	
	@Override
	protected void onClickEspecifico(View view) {
	    switch (view.getId()) {
			case R.id.imgBtnRefrescarCab:
				if (!isOnline()) {
					avisarOffLine();
				}
				else {
					// Only shown when online; avisarOffLine handles the offline case above.
					Dialog dialog = new AlertDialog.Builder(this)
		            .setTitle("¿Actualizar datos?")
		            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
							// Nothing is cleared before the refresh, because the list is parsed
							// again anyway.
							Thread thread = new Thread(new Runnable(){
							    public void run() {
									aHandler.post(refrescarPantalla);
							    }
							});
							thread.start();
							return;
		                }
		            })
		            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            	// NO does nothing more; AlertDialog buttons dismiss the dialog themselves.
		            	public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            }).create();
		            dialog.show();
					return;
				}
	    		break;
		}
 	}

	/**
	 * Returns a new list on every call. Any exception is swallowed, leaving the offices added
	 * before it, or an empty list when the file is missing or unreadable.
	 */
	private ArrayList<TurismoOficinasVO> getListaRegistros()
	{
		ArrayList<TurismoOficinasVO> aRegistros = new ArrayList<TurismoOficinasVO>();
		
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            String pathXML = getPathFicherosAplicacion() + "OficinasTurismo.xml";
            Document dom = builder.parse(new File(pathXML));  
            Node item;
            // getElementsByTagName returns oficina elements at any depth in document order, which
            // fixes the positions passed to the detail screen.
            NodeList items = dom.getDocumentElement().getElementsByTagName("oficina");

            for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++)
            {
            	item = items.item(iNoticia);            	
            	HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

            	// clave is not normalised: a null value passes the empty check below, so the
            	// office is kept with a null codigo.
            	String clave = propiedades.get("clave");
            	if (!"".equals(clave)) {
	            	TurismoOficinasVO r = new TurismoOficinasVO();
	            	// codigo is also the file name of the office's photo under OficinasTurismo/,
	            	// which TurismoOficinasDetalle decodes.
	            	r.codigo = clave;
	            	r.nombre = propiedades.get("nombre");
	            	r.descripcion = propiedades.get("descripcion");
	            	r.callejero = propiedades.get("callejero");

	            	aRegistros.add(r);
            	}
            }        
        }
        catch (Exception ex) {
        }
		return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An identity check against this activity's own ListView, so a newer instance that took
		// over listView keeps it.
		if (listView == findViewById(R.id.lv_oficinas)) {
			listView = null;
		}
	}
}
