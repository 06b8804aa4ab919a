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

/**
 * List of castles parsed from Castillos.xml in the application files folder. It is downloaded
 * again whenever the local castillos_version differs from the latest available one.
 */
public class TurismoCastillosLista extends ActivityGeneral  {

	@SuppressWarnings("unused")
	private final String TAG = TurismoCastillosLista.class.getSimpleName();

	//vistas
	ImageView bbActualizar;
	TextView txtFechaActualizacion;
	ScrollView viewPrincipal;	
	View vGeneral;
	View vProgress;
	/**
	 * Static so TurismoCastillosDetalle can read items by position. Each onCreate overwrites it,
	 * and a tap on a row points it to the list screen tapped.
	 */
	static ListView listView;
	
	final  Handler aHandler = new Handler();
	/**
	 * Runs on the UI thread. It hides the list and the refresh button, shows the progress view,
	 * then downloads on a worker thread and posts updateResults back.
	 */
	final  Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			vGeneral.refreshDrawableState();
			Thread actualizarDatos = new Thread(new Runnable(){
				public void run() {
					// refrescarContenidos borra las imágenes anteriores cuando ya ha leído la respuesta,
					// así que una descarga fallida las conserva
					refrescarContenidos("CASTILLOS_FORTALEZAS");
					// Views may only be touched on the main thread, so the result is posted to the
					// handler instead of being applied here.
					aHandler.post(updateResults);				
				}
			});
			actualizarDatos.start();
		}

	};
	/**
	 * Runs on the UI thread after the download. The progress view is restored first, then the list
	 * is rebuilt from the new XML.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//generamos el layout que añadiremos al principal
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.turismo_castillos_lista),llPrincipal);
		//Añadimos la parte de abajo de la fecha de actualización
		LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion),llFechaActualizacion);
		//Añadimos la parte de actualizando
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos),llActualizando);

		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);
		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		txtFechaActualizacion.setText("Actualizado: "
				+ getFechaActualizacionContenidoString("CASTILLOS_FORTALEZAS"));

		// The ScrollView is hidden because the content is shown through llPrincipal and the
		// ListView.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_castillos);

		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / CASTILLOS Y FORTALEZAS");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_castillos);
		/*
		 * SI HAY QUE ACTUALIZAR LOS CONTENIDOS DEL SERVIDOR LANZAMOS EL THREAD
		 * PARA ACTUALIZAR LOS DATOS
		 */
		if(tieneQueActualizarContenidos()){
			// Posted so that it runs after onStart returns. While the versions differ, every
			// onStart downloads again.
			aHandler.post(refrescarPantalla);							
		}else{
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			generarListaRegistros();
		}
	}
	
	/**
	 * funcion para generar el listview.
	 */
	private void generarListaRegistros() {
		txtFechaActualizacion.setText("Actualizado: "
				+ getFechaActualizacionContenidoString("CASTILLOS_FORTALEZAS"));

		ArrayList<TurismoCastillosVO> aRegistros = getListaRegistros();

		TurismoCastillosAdapter adapter = new TurismoCastillosAdapter(this,R.layout.turismo_castillos_lista_linea, aRegistros);
		if(listView!=null){
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					Intent intent = new Intent(TurismoCastillosLista.this, TurismoCastillosDetalle.class);
					// The detail screen gets only the index and looks the item up again in
					// listView.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * refrescarContenidos here runs on the calling thread, which is the UI thread when called from
	 * onStart.
	 */
	protected boolean tieneQueActualizarContenidos() {
		/*
		 * PARA SABER SI HAY QUE ACTUALIZAR LOS DATOS COMPARAMOS EL PARAMETRO
		 * castillos_version CON LA ULTIMA VERSION DE CASTILLOS DISPONIBLE.
		 * SI SON DISTINTAS SIGNIFICA QUE TENEMOS QUE ACTUALIZAR.
		 */
		String castillosVersion;

		// An empty value means the configuration has not been loaded yet, so it is fetched before
		// the parameter is read.
		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		castillosVersion = getParametroConfiguracion("castillos_version");

		if ("".equals(ultimaVersionCastillosDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		// Any difference, including a lower version, counts as needing an update.
		return !castillosVersion.equals(ultimaVersionCastillosDisponible);
	}
	
	/**
	 * funcion que realiza al definalizar la actualizacion de los datos
	 */
	public final void finalActualizacion() {
		
		if(codErrorRefrescarDatos == "ERROR"){
			Toast.makeText(this,R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
		
	}
	
	//////////////////////////////////////////////////////////////////////
	// métodos obligatorios que deben ser definidos en las clases hijas //
	//////////////////////////////////////////////////////////////////////
	/**
	 * Inicialización de las vistas especificas de cada layout
	 */
	@Override
	protected void bindPlantillaEspecifica() {	}
	
	/**
	 * metodo getIdPlantilla, devuelve el identificador del recurso layout que se cargará en ActivityGeneral
	 * @return R.layout.nombre_layout_especifico
	 */
	@Override
	protected int getIdPlantillaEspecifica(){
		return R.layout.vacio;
	}
	
	@Override
	protected void onClickEspecifico(View view) {
		if(view.getId() == R.id.imgBtnRefrescarCab){
			
			
            if (!isOnline()) {
                   avisarOffLine();
            }
            else{

	            Dialog alertDialog = new AlertDialog.Builder(this)
	            	.setTitle("¿Actualizar datos?")
	            	.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int whichButton) {
	            			// This thread only posts to the handler. The download itself runs in
	            			// the thread started by refrescarPantalla.
	            			Thread actualizarDatos = new Thread(new Runnable(){
	            				public void run() {
	            					aHandler.post(refrescarPantalla);
	            				}
		            		});
		            		actualizarDatos.start();
	            		}
	            	}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int whichButton) {
		            			
		            	}
	            	}).create();
	            
	            alertDialog.show(); 
	            
            }
		 	
		}
	}

	/**
	 * Returns an empty list when the file is missing or cannot be parsed, because every exception
	 * is caught.
	 */
	private ArrayList<TurismoCastillosVO> getListaRegistros() {		
		ArrayList<TurismoCastillosVO> aRegistros = new ArrayList<TurismoCastillosVO>();
		try {
		      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		      // no expandir entidades declaradas en el documento
		      dbf.setExpandEntityReferences(false);
		      DocumentBuilder db = dbf.newDocumentBuilder();
		      Document dom;
		      
		      //El xml a parsear está en la carpeta de ficheros de la aplicación
			 	String pathXML = getPathFicherosAplicacion() + "Castillos.xml";
		      
		      //Parseamos el xml que tendremos en esta ruta
		      dom = db.parse(new File(pathXML));
		      
		      //Obtenemos el nodo principal
		      Element elemento = dom.getDocumentElement();
		      //Obtenemos todos los nodos cuyo tag es castillo
		      NodeList items = elemento.getElementsByTagName("castillo");
		      //Recorremos la lista de nodos castillo
		      for (int iNoticia=0;iNoticia<items.getLength();iNoticia++ ){
		    	  //Obtenemos el nodo castillo actual
			      Node item = items.item(iNoticia);
			      //Obtenemos los hijos directos del nodo castillo
			      HashMap<String,String> propiedades = getPropiedadesNodoXML(item);
			      
			      String clave = propiedades.get("clave");
			      // A castillo whose clave is the empty string is skipped. clave also names its
			      // image file under Castillos/.
			      if(!"".equals(clave)){
			    	  TurismoCastillosVO registro = new TurismoCastillosVO();
			    	  registro.codigo = clave;
			    	  registro.nombre = propiedades.get("nombre");
			    	  registro.descripcion = propiedades.get("descripcion");
			    	  registro.callejero = propiedades.get("callejero");
				      
			    	  /*
				      * SI HAN INFORMADO CODIGO RELLENO EL VO
				      * REGISTRO Y LO AÑADO AL ARRAY
				      */
				    	aRegistros.add(registro);
			      }
			      
			}		    	
		}
		catch (Exception e) {}
		return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView == findViewById(R.id.lv_castillos)) {
			listView = null;
		}
	}
}
