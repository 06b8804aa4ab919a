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

/**
 * Lists the tourist routes of one category, read from a local XML file that can be downloaded
 * again on demand.
 */
public class TurismoRutasLista extends ActivityGeneral {
	
	private final String TAG = TurismoRutasLista.class.getSimpleName();
    final Handler aHandler = new Handler();
	
	ScrollView viewPrincipal;
    View vGeneral;
    View vProgress;
    ImageView bbActualizar;
    TextView txtFechaActualizacion;
	String categoria;

	/**
	 * Static, so every instance shares it; onCreate and onStart point it to this screen's list, the
	 * item click handler points it to the list tapped and reads items through it, and onDestroy
	 * releases it.
	 */
	static ListView listView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // categoria comes only from the "categoria" extra. It stays null when the Intent has no
        // extras.
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	categoria = extras.getString("categoria");
        }
        
        LayoutInflater inflater = getLayoutInflater();
 
        // añadimos la plantilla que deberá cargar esta Activity
        LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
        inflater.inflate(getResources().getLayout(R.layout.turismo_rutas_lista), llPrincipal);
        
	    // Cajon que visualiza la información de última actualización de contenidos
		LinearLayout llFechaActualizacion = (LinearLayout)findViewById(R.id.llFechaActualizacion);
	    inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);

	    // Cajon que visualiza el mensaje de actualizando datos
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
	    inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
	    
        this.viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
        this.vGeneral = findViewById(R.id.viewGeneral);
        this.vProgress = findViewById(R.id.viewProgreso);
        this.txtFechaActualizacion = (TextView)findViewById(R.id.txt_fecha_actualizacion);
        this.bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
        bbActualizar.setOnClickListener(this);
        
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("RUTAS_TURISTICAS"));

        viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);
		
        listView = (ListView)findViewById(R.id.lv_rutas);
	    
	    // Establecemos cual es la opción activa dentro del menu principal
	    setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / RUTAS / " + categoria.toUpperCase());
	}

	/**
	 * Runs on every start, so the list is rebuilt, or a download begun, each time the activity
	 * comes back to the foreground.
	 */
	protected void onStart() {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_rutas);
		// When an update is needed the list stays hidden, and updateResults builds it after the
		// download.
		if (tieneQueActualizarContenidos()) {
			// Vemos si hay una nueva versión de los datos para mostrar una pantalla de actualizando datos
			aHandler.post(refrescarPantalla);
		}
		else {
	        // No hay nada que actualizar así que mostramos directamente nuestros datos
	        vProgress.setVisibility(View.GONE);
	        listView.setVisibility(View.VISIBLE);
	        bbActualizar.setVisibility(View.VISIBLE);
	        generarListaRegistros();
		}
	}
	
	/**
	 * Genera la lista de registros para mostrar la información solicitada.
	 */
	private void generarListaRegistros() {
		// The date text is set again here because a download may have just changed it since
		// onCreate.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("RUTAS_TURISTICAS"));

		ArrayList<TurismoRutasVO> aRegistros = getListaRegistros();
		TurismoRutasAdapter adapter = new TurismoRutasAdapter(this, R.layout.turismo_rutas_lista_linea, aRegistros);
		
		// The list is shown only if lv_rutas was found in the inflated layout.
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					Intent intent = new Intent(TurismoRutasLista.this, TurismoRutasDetalle.class);
					// position is the index within the filtered list built by getListaRegistros,
					// not within the XML's ruta elements.
					intent.putExtra("position", position);
					intent.putExtra("categoria", categoria);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Método que averigua si es necesario actualizar los datos que se mostrarán por pantalla
	 * con respecto a la última versión disponible.
	 *  
	 * @return devuelve true si los datos están desactualizados y false si los locales están actualizados.
	 */
	protected boolean tieneQueActualizarContenidos() {
		// The configuration is downloaded first only while ultimaVersionDisponible is still empty.
		// This happens on the calling thread, before the version comparison.
		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		rutasTuristicasVersion = getParametroConfiguracion("rutas_version");
		// Any difference between the local rutas_version and the available version triggers an
		// update, not only a newer one.
		if (rutasTuristicasVersion.equals(ultimaVersionRutasTuristicasDisponible) ) {
			// La versión de datos es la misma de modo que no tenemos actualización de contenidos e
			// iniciamos directamente la actividad.
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Tarea que se realiza al terminar la descarga de contenidos.
	 */
	public final void finalActualizacion () {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG ).show();	
		}
        vProgress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        bbActualizar.setVisibility(View.VISIBLE);
	}

	// -------------------------------------------------------------------------------------------------
	// Sobre-escribimos estos métodos para componer el cuerpo de lo que quiera mostrar nuestra actividad
	// -------------------------------------------------------------------------------------------------
	
	// Campos específicos del formulario sobre el que hemos hecho la consulta
	@Override
	protected void bindPlantillaEspecifica() {
		// Nada que hacer
	}

	// Plantilla específica de esta Activity
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}

	@Override
	protected void onClickEspecifico(View view) {
        if (view.getId() == R.id.imgBtnRefrescarCab) {
        	// The confirmation dialog is offered only when online.
        	if (!isOnline()) {
        		avisarOffLine();
        	}
        	else {
	        	Dialog dialog = new AlertDialog.Builder(this)
	    		.setTitle("¿Actualizar datos?")
	    		.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	    			// Preguntamos si se quiere actualizar los datos locales
	    			public void onClick(DialogInterface dialog, int whichButton) {
				         // This thread only posts refrescarPantalla back to aHandler, so the view
				         // changes in it still run on the handler's thread.
				         new Thread(new Runnable() {
						        public void run() {
						            // Mostramos pantalla de actualizando datos y además pedimos que se actualicen los datos de forma local
						        	aHandler.post(refrescarPantalla);
						        }
						 }).start();
	    			}
	    		})
	    		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	    			// No se hace nada.
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		})
	    		.create();
	    		dialog.show();
        	}
        }		
	}

	/**
	 * Order matters. The views switch to the progress screen on the handler thread, the download
	 * runs on a worker thread, and updateResults is posted back so the views are touched
	 * again only from the handler thread.
	 */
	final Runnable refrescarPantalla = 
    	new Runnable( ) {
			public void run ( ) {
				bbActualizar.setVisibility(View.INVISIBLE);
		        listView.setVisibility(View.INVISIBLE);
				vProgress.setVisibility(View.VISIBLE);
				vGeneral.refreshDrawableState();
		        new Thread(new Runnable(){
		            public void run(){
					   // Descargamos los contenidos de nuevo; refrescarContenidos borra las fotos de rutas
					   // anteriores cuando ya ha leído la respuesta, así que una descarga fallida las conserva
					   refrescarContenidos("RUTAS_TURISTICAS");
		               aHandler.post(updateResults);
		            }
		        }).start();
		  	}
    	};
  
    final Runnable updateResults = new Runnable(){
    	public void run() {
        	// finalActualizacion restores visibility before the list is rebuilt from the freshly
        	// downloaded file.
        	finalActualizacion();
        	generarListaRegistros();
    	}
  	};

  	/**
  	 * Builds the records of the current categoria. A missing file or a parse error is swallowed:
  	 * the method returns the records added before the failure, possibly none.
  	 */
  	private ArrayList<TurismoRutasVO> getListaRegistros() {
		ArrayList<TurismoRutasVO> aRegistros = new ArrayList<TurismoRutasVO>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			String cat = categoria;
			// Maps the displayed category to the file-name suffix. "Ruta Literaria" reads
			// RutasRuta.xml; unmapped categories are used verbatim, e.g. "X" reads RutasX.xml.
			if ("Arqueológico".equals(cat)) cat = "Arqueologico";
			else if ("Contemporáneo".equals(cat)) cat = "Contemporaneo";
			else if ("Ruta Literaria".equals(cat)) cat = "Ruta";
			
			String pathXML = getPathFicherosAplicacion() + "Rutas" + cat + ".xml";
			Document dom = builder.parse(new File(pathXML));
				        
			NodeList items = dom.getDocumentElement().getElementsByTagName("ruta");
			for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
				Node item = items.item(iNoticia);
				HashMap<String, String> propiedades = getPropiedadesNodoXML(item);
				String clave = propiedades.get("clave");
				String slCategoria = propiedades.get("categoria");
				// Only an empty clave is skipped. If the map has no clave entry, get returns null
				// and the record is still kept.
				if (!"".equals(clave)) {
					// The filter compares against the unmapped categoria, accents included, not
					// the file-name suffix.
					if (categoria.equals(slCategoria)) {
						TurismoRutasVO registro = new TurismoRutasVO();
						registro.codigo = propiedades.get("clave");
						registro.nombre = propiedades.get("nombre");
						registro.descripcion = propiedades.get("descripcion");
						registro.callejero = propiedades.get("callejero");
						aRegistros.add(registro);
					}				
			    }
			}
		}
		catch (Exception e) {
		}
		return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView == findViewById(R.id.lv_rutas)) {
			listView = null;
		}
	}
}
