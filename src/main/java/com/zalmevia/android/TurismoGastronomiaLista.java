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
 * Listado de GASTRONOMÍA
 */
public class TurismoGastronomiaLista extends ActivityGeneral {
	private final String TAG = TurismoGastronomiaLista.class.getSimpleName();
	
	View vGeneral, vProgress;
	ScrollView viewPrincipal;
	ImageView bbActualizar;	
	ListView listView;
	TextView txtFechaActualizacion;

	// Gestor de mensajes entre el hilo de ejecucion principal y un Runnable creado en un nuevo hilo
	final Handler aHandler = new Handler();
	
	/**
	 * Este codigo es ejecutado en cuanto se selecciona el refresco de datos
	 * Se coloca la vista de PROGRESO y se lanza la descarga del contenido
	 */
	final Runnable refrescarPantalla = new Runnable() {
		// This runs on the main thread through aHandler. The refresh button is hidden first so it
		// can't start a second refresh while one is running.
		public void run() {
			// La imagen de ACTUALIZAR desaparece mientras se trabaja
			bbActualizar.setVisibility(View.INVISIBLE);
			
			// La lista desaparece de la pantalla mientras se trabaja
			listView.setVisibility(View.INVISIBLE);
			
			// Se hace visible la barra de progreso para indicar que esta realizando algo el sistema
			vProgress.setVisibility(View.VISIBLE);
			
			// Se fuerza a refrescar la última vista asignada
			vGeneral.refreshDrawableState();

			// The download runs off the main thread. refrescarContenidos removes the folder once
			// the new data has been read, so a failed download keeps the images. updateResults is
			// posted only after it finishes.
			new Thread(new Runnable() {
				public void run() {
					// Se procede a la actualización de datos desde la web
					refrescarContenidos("GASTRONOMIA");

					// Volver al hilo de ejecucion principal para pintar su interfaz
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	/**
	 * Este codigo es ejecutado en cuanto termina la descarga de datos para dejar el layout como estaba
	 */
	final Runnable updateResults = new Runnable() {
		// This runs on the main thread after the download. The views are restored first, then the
		// list is rebuilt from the new XML.
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};

	/**
	 * The screen's own layout is inflated into llPrincipal of the shared template. This is why
	 * getIdPlantillaEspecifica returns only the empty layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
					
		// Se incluye el layout particular de la actividad dentro de la plantilla
		LayoutInflater inflater = getLayoutInflater();
		
		LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.turismo_gastronomia_lista), llPrincipal);
		
		// Se incluye el layout que avisa de la fecha de actualización de la informacion
		LinearLayout llFechaActualizacion=(LinearLayout)findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		
		// Se incluye el layout con la imagen de actualización
		LinearLayout llActualizando=(LinearLayout)findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		// La vista principal se oculta hasta que haya contenidos mostrar
		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);

		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView)findViewById(R.id.txt_fecha_actualizacion);

		// Botón de REFRESCAR DATOS
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		// Clicks on the refresh button are handled by the id check in onClickEspecifico.
		bbActualizar.setOnClickListener(this);
		
		// Se muestra la fecha de ACTUALIZACIÓN
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("GASTRONOMIA"));
		
		// Primero oculta TODO y al final se tomara una descision sobre que mostrar
		viewPrincipal.setVisibility(View.GONE);
		
		// Se hace visible los datos de la vista a los que son puede acceder
		llPrincipal.setVisibility(View.VISIBLE);
		
		// La lista de elementos se asocia al control creado en la plantilla
		listView = (ListView) findViewById(R.id.lv_gastronomia);

		// Seleccionamos el elemento TURISMO del menu principal
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / GASTRONOMÍA");
	}

	/**
	 * This runs on every start, including the return from the detail screen, so the version check
	 * and list rebuild are repeated each time. The refresh is posted, so it runs after onStart
	 * returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Comprobar si es necesario Actualizar contenidos
		if (this.tieneQueActualizarContenidos())
			aHandler.post(refrescarPantalla);
		else {
			vProgress.setVisibility(View.GONE);		
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);

			// No update is needed, so the list is built from the XML already on disk.
			generarListaRegistros();
		}
	}
	
	/**
	 * Rellena el ListView con los datos actuales
	 * Si no los hay => Generamos una lista vacía
	 */
	private void generarListaRegistros() {
		// Se muestra la fecha de ACTUALIZACIÓN
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("GASTRONOMIA"));
	
		// getListaRegistros never returns null. The adapter always gets a list, which may be
		// empty.
		ArrayList<TurismoGastronomiaVO> aRegistros = getListaRegistros();
		TurismoGastronomiaAdapter adapter = new TurismoGastronomiaAdapter(this, R.layout.turismo_gastronomia_lista_linea, aRegistros);

		if (listView != null) {
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The three fields travel as extras under "codigo", "nombre" and
					// "descripcion". These are the keys the detail screen reads.
					TurismoGastronomiaVO n = (TurismoGastronomiaVO) listView.getItemAtPosition(position);

					Intent intent = new Intent(TurismoGastronomiaLista.this, TurismoGastronomiaDetalle.class);
					intent.putExtra("codigo", n.codigo);
					intent.putExtra("nombre", n.nombre);
					intent.putExtra("descripcion", n.descripcion);
					startActivity(intent);
				}
			});
		}
	}

	/** Comprueba si hay que Actualizar
	 *  @return 
	 *  // True  - Hay que Actualizar los contenidos de la app
	 *  // False - No es necesario actualizar
	 */
	protected boolean tieneQueActualizarContenidos() {
		// Si no hay informacion => Obligar a recuperar los datos del servidor
		if ("".equals(ultimaVersionDisponible)) {
			// Informamos a la actividad ActivityGeneral de la ultima versión disponible en el servidor
			this.refrescarContenidos("CONFIGURACION");
		}

		// Se comparan las versiones de la nube con las ultima actualización de la configuración descargada
		String gastronomiaVersion = getParametroConfiguracion("gastronomia_version");
		// Any difference between the two versions triggers a refresh, not only a newer version.
		// getParametroConfiguracion must not return null here.
		if (!gastronomiaVersion.equals(ultimaVersionGastronomiaDisponible)) {
			return true;
		}

		return false;
	}

	/** Restablece el aspecto de los layouts
	 */
	public final void finalActualizacion() {
		// Si se produjo un error de actualización se avisa al usuario
		if (this.codErrorRefrescarDatos=="ERROR")
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();

		// The views are restored whether or not the refresh failed.
		vProgress.setVisibility(View.GONE);		
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindPlantillaEspecifica() {
	}
	
	@Override
	protected int getIdPlantillaEspecifica() {		
		// The real layout is inflated into llPrincipal in onCreate.
		return R.layout.vacio;
	}

	@Override
	protected void onClickEspecifico(View v) {
		if (v.getId() == R.id.imgBtnRefrescarCab) {
			// Aviso de la pulsación para Actualizar los datos	
			if (!this.isOnline())
				avisarOffLine();
			else {
				// The user is asked to confirm because refreshing deletes the files already
				// downloaded.
				Dialog aDialog = new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int whichButton) {
						// Se lanza el refresco de la pantalla en el hilo principal
						new Thread(new Runnable() {
							public void run() {
								// This thread only posts back to aHandler, so the visibility
								// changes in refrescarPantalla still run on the main thread.
								aHandler.post(refrescarPantalla);
							}
						}).start();
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
				aDialog.show();
			}
		}
	}

	/**
	 * Devuelve un objeto ArrayList con los registros a mostrar en la lista
	 */
	private ArrayList<TurismoGastronomiaVO> getListaRegistros() {
		// If the file is missing or parsing fails, the exception is caught below and this list is
		// returned empty. A failure inside the loop keeps the records added so far.
		ArrayList<TurismoGastronomiaVO> aRegistros = new ArrayList<TurismoGastronomiaVO>();

		try {
			// Cargar el fichero XML de aplicaciones en memoria
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// No se expanden las entidades del documento descargado
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Se obtiene el nombre del fichero XML descargado con el listado de gastronomia
			String pathXML = this.getPathFicherosAplicacion() + "Gastronomia.xml";
			Document dom = builder.parse(new File(pathXML));
			// getElementsByTagName matches "receta" elements at any depth, in document order.
			NodeList items = dom.getDocumentElement().getElementsByTagName("receta");

			for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
				Node item = items.item(iNoticia);

				HashMap<String,String> propiedades = getPropiedadesNodoXML(item); 

				// Records with an empty "clave" are skipped. If "clave" is absent, get returns
				// null, which does not equal "", so the record is kept with a null codigo.
				String id = propiedades.get("clave");				
				if (!"".equals(id)) {
					TurismoGastronomiaVO registro = new TurismoGastronomiaVO();

					registro.codigo = id;
					registro.nombre = propiedades.get("nombre");
					registro.descripcion = propiedades.get("descripcion");

					// Se añade el registro al listado de elementos a mostrar
					aRegistros.add(registro);
				}
			}

		} catch (Exception e) {}

		return aRegistros;
	}
}
