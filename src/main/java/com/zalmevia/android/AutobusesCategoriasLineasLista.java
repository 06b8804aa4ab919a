/*
 * Lists bus lines grouped under category header rows, read from AutobusesLineas.xml, and opens
 * either the sublines list or the route text for a tapped line. onStart chooses between refreshing
 * and showing cached data. Both paths end by posting updateResults to aHandler, which builds the
 * list and then calls finalActualizacion to show the list and refresh button again.
 * getListaRegistros parses the file once into the static lists aRegistrosPrincipal, aSublineas and
 * aRecorridos. AutobusesSublineasLista and AutobusesRecorrido read the last two directly, so they
 * only see data after this screen has loaded it.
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutobusesCategoriasLineasLista extends ActivityGeneral {
	private final String TAG=AutobusesCategoriasLineasLista.class.getSimpleName();
	
	View vGeneral;
	View vProgress;
	ScrollView viewPrincipal;
	ImageView bbActualizar;
	
	/**
	 * Cache of the parsed rows, static so it is shared by every instance; null means the XML is
	 * parsed again on the next getListaRegistros call.
	 */
	static ArrayList<AutobusesCategoriasLineasVO> aRegistrosPrincipal=null;
	/**
	 * Every sublinea element of the file, filled by getListaRegistros and filtered by line in
	 * AutobusesSublineasLista.
	 */
	static ArrayList<AutobusesSublineasVO> aSublineas=null;
	/**
	 * Every recorrido element, searched by AutobusesRecorrido for the route text of a line or
	 * subline.
	 */
	static ArrayList<AutobusesRecorridosVO> aRecorridos=null;
	
    TextView txtFechaActualizacion;   
    ListView listView; 
    
    String categoria;
    
	
	//HANDLER DE CONTROL DE LA APLICACIÓN______________________________________
	final Handler aHandler=new Handler();
	
	/**
	 * Path taken when the content is current: hides the list and refresh button without showing
	 * progress, then lets updateResults rebuild the list from the cache.
	 */
	final Runnable mostrarDatosEspere=new Runnable(){
		public void run(){
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();
			
			//Mostrar los datos ya cargados, sin refrescar
	    	new Thread(new Runnable(){
	    		public void run(){
	    	    	aHandler.post(updateResults);
	    		}
	    	}).start();
		}
	};
	
	/**
	 * Path taken when new content is needed: shows the progress view while the download runs.
	 */
	final Runnable refrescarPantalla=new Runnable(){
		public void run(){
			bbActualizar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			vGeneral.refreshDrawableState();
			// Se vacía la caché para que updateResults lea el fichero recién descargado.
			aRegistrosPrincipal = null;
			
			//Refrescar contenidos
	    	new Thread(new Runnable(){
	    		public void run(){
	    			refrescarContenidos("AUTOBUSES");	    	    
	    	    	aHandler.post(updateResults);
	    		}
	    	}).start();
		}
	};

	/**
	 * Runs on the handler's thread, so both calls may touch views; finalActualizacion must come
	 * second so the list and button hidden by either path become visible again.
	 */
	final Runnable updateResults=new Runnable(){
		public void run(){
			generarListaRegistros();
			finalActualizacion();
		}
	};
    
	
	//MÉTODOS SOBREESCRITOS__________________________________________________________
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	        
        //Recuperar los parámetros generales de la actividad
        Bundle extras = getIntent().getExtras();    	
        if (extras != null) {
            categoria = extras.getString("categoria");            
        }
        
        //Insertar el layout de la sección específica en el hueco llPrincipal de main        
        LayoutInflater inflater=getLayoutInflater();
        LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
        inflater.inflate(getResources().getLayout(R.layout.autobuses_categorias_lineas_lista), llPrincipal);  
        
        // The update-date and progress layouts must be inflated before the findViewById calls
        // below, which look up views they contain.
        LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
        inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);    
        
        LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
        inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
        
        //Recuperar los objetos del layout
        viewPrincipal=(ScrollView)findViewById(R.id.svPrincipal);
        vGeneral=findViewById(R.id.viewGeneral);
        vProgress=findViewById(R.id.viewProgreso);
        txtFechaActualizacion=(TextView)findViewById(R.id.txt_fecha_actualizacion);
        
        bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
        bbActualizar.setOnClickListener(this);
        
    	txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("AUTOBUSES"));
						        
        //Hacer visible la vista llPrincipal
        viewPrincipal.setVisibility(ScrollView.GONE); 
        // The generic scroll view is hidden and the llPrincipal container holding the inflated
        // list layout is shown in its place.
        llPrincipal.setVisibility(ScrollView.VISIBLE); 
        
        //Objetos propiamente de esta vista____________________________________________
        //Inicializar la lista de registros___________________________
        listView = (ListView) findViewById(R.id.lv_categorias_lineas);        
        

        setOpcionActivaMenuPrincipal("INFO_GENERAL","INFORMACIÓN / AUTOBUSES");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// The choice is made on every start, so coming back to this screen refreshes if the
    	// available version changed meanwhile; posting the runnables lets onStart return before
    	// they run.
    	if (tieneQueActualizarContenidos()) { 
    		aHandler.post(refrescarPantalla);
		}
    	else {
    		aHandler.post(mostrarDatosEspere);
    	}
    }
    
    //MÉTODOS ESPECIFICOS DE LA CLASE_________________________________________________
    private void generarListaRegistros() {
    	//carga la fecha de actualización
    	txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("AUTOBUSES"));
    	
    	// After a parse error this may be the partial list read before the failure.
    	ArrayList<AutobusesCategoriasLineasVO> aRegistros=getListaRegistros();
 		AutobusesCategoriasLineasAdapter adapter = new AutobusesCategoriasLineasAdapter(this, R.layout.autobuses_categorias_lineas_lista_linea, aRegistros);
                
		if (listView!=null) {			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					AutobusesCategoriasLineasVO n = (AutobusesCategoriasLineasVO) listView.getItemAtPosition(position);
					
					// Category header rows ("C") ignore taps; only line rows open another screen.
					if ("L".equals(n.tipo)) { // Solo puede seleccionar una línea (C = categoria/L=linea) 
						// numSublineas comes from num_sublineas and falls back to 0, so a line
						// without that attribute opens its route directly.
						if (n.numSublineas>0) { // Si tiene sublineas, abrir la lista de Sublineas
							Intent intent = new Intent(AutobusesCategoriasLineasLista.this, AutobusesSublineasLista.class);
							intent.putExtra("cod_linea", n.codLinea);
							intent.putExtra("nombre_linea", n.nombre);
							startActivity(intent);	
						}
						else { // si no tiene sublineas, abrir directamente el recorrido
							Intent intent = new Intent(AutobusesCategoriasLineasLista.this, AutobusesRecorrido.class);
							intent.putExtra("cod_linea", n.codLinea);
							intent.putExtra("nombre_linea", n.nombre);
							// A subline code of 0 makes AutobusesRecorrido match the route by line
							// code instead of subline code.
							intent.putExtra("cod_sublinea", 0);
							intent.putExtra("nombre_sublinea", "");
							startActivity(intent);
						}
						
					}
				}
			});	
		}
    }
    
    /**
     * Returns true when the autobuses_version configuration parameter differs from
     * ultimaVersionAutobusesDisponible, and stores that parameter in autobusesVersion. When
     * ultimaVersionDisponible is empty, the configuration is downloaded first on the calling
     * thread, which here is the one running onStart.
     */
    protected boolean tieneQueActualizarContenidos() {
    	if ("".equals(ultimaVersionDisponible)) refrescarContenidos("CONFIGURACION");
		
		autobusesVersion=getParametroConfiguracion("autobuses_version");
		return (!autobusesVersion.equals(ultimaVersionAutobusesDisponible));
	}
    
    /**
     * Last step of updateResults on both paths: shows an error toast when codErrorRefrescarDatos
     * is "ERROR", then hides progress and shows the list and refresh button.
     */
    public final void finalActualizacion() {
    	if (codErrorRefrescarDatos=="ERROR") {
        	Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
        }
        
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
	protected void onClickEspecifico(View view) {
		// Only the header refresh button is handled. Offline, the user is warned and nothing
		// changes; online, a confirmation dialog appears and only SI starts a refresh.
		if (view.getId()==R.id.imgBtnRefrescarCab) {
	    	if (!isOnline()) {
	    		avisarOffLine();
	        }
	    	else {
	    		Dialog dialog= new AlertDialog.Builder(this)
		    		.setTitle("¿Actualizar datos?")		
		    		.setPositiveButton("SI",new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int whichButton){
				    		// Clearing the cache and posting refrescarPantalla from a thread lets
				    		// the dialog close at once; refrescarPantalla itself clears the cache
				    		// again before downloading.
				    		new Thread(new Runnable(){
				    		    public void run(){
				    		    	aRegistrosPrincipal=null;
				    		    	aHandler.post(refrescarPantalla);
				    		    }
				    		}).start();
		    			}
		    		})
		    		.setNegativeButton("NO",new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int whichButton) {
		    			}
		    		}).create();
		    	dialog.show();
		    }
		}    
	}
	
	//DATOS A MOSTRAR. RECUPERAR REGISTROS
	private ArrayList<AutobusesCategoriasLineasVO> getListaRegistros() {
		// Parses the file only when the cache is null; otherwise the cached rows are returned and
		// aSublineas and aRecorridos are left as they were.
		try {
	 		if (aRegistrosPrincipal==null) {
	 			aRegistrosPrincipal=new ArrayList<AutobusesCategoriasLineasVO>();

	 			//Obtenemos las categorias
		 		String codCategoria, nombre;	 		
		 		HashMap<String,String> hmPropiedadesNodoXML;
		 		AutobusesCategoriasLineasVO registro;
		 		// Maps each categoria's cod_categoria text to its name, used to label the header
		 		// rows.
		 		HashMap<String,String> hmCategorias = new HashMap<String,String>();
		 		
		 		//PARSEAMOS EL XML		 		
		 		Node node;
		 		Element rootElement;
		 		NodeList items;
		 		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 		//No resolver entidades externas si el parser lo admite
		 		try {
		 			// A parser that does not support these features throws
		 			// ParserConfigurationException, which is ignored so the load still goes ahead.
		 			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 		} catch (ParserConfigurationException e) {
		 		}
		 		DocumentBuilder builder = factory.newDocumentBuilder();
		 		String pathXML = this.getPathFicherosAplicacion()+ "AutobusesLineas.xml";
		
		 		rootElement = builder.parse(new File(pathXML)).getDocumentElement();
		 				 		
	 			// getElementsByTagName returns matching descendants at any depth, in document
	 			// order.
	 			items = rootElement.getElementsByTagName("categoria");
	 				
	 			//Categorías
				for (int i = 0; i < items.getLength(); i++) {
					node = items.item(i);
					hmPropiedadesNodoXML=getPropiedadesNodoXML(node);				
					
					codCategoria=hmPropiedadesNodoXML.get("cod_categoria");
					nombre=hmPropiedadesNodoXML.get("nombre");
					
					hmCategorias.put(codCategoria, nombre);
				}
				
				//Solo líneas
				items = rootElement.getElementsByTagName("linea");
				// A header row is added whenever a line's category differs from the previous
				// line's, so lines must be grouped by category in the file. For line categories
				// 1,1,2 the rows are C(1), L, L, C(2), L; for 1,2,1 category 1 gets two headers.
				// Because codCategoriaAnt starts at -1, a first line whose category parses to -1
				// gets no header.
				long codCategoriaAnt=-1, codCategoriaAct, codLinea;
					
				for (int i = 0; i < items.getLength(); i++) {
					node = items.item(i);
					hmPropiedadesNodoXML=getPropiedadesNodoXML(node);					
					
					codLinea=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_linea"),-1);
					codCategoriaAct=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_categoria"),-1);
					
					//si distinto a la categoria anterior añadimos un regsitro nuevo
					if (codCategoriaAnt!=codCategoriaAct) {
						 registro = new AutobusesCategoriasLineasVO();
						 // The lookup uses the decimal form of the parsed code, so it succeeds
						 // only if the categoria element writes the code the same way, for example
						 // "3" and not "03"; otherwise the header name is null.
						 registro.nombre=hmCategorias.get(String.valueOf(codCategoriaAct));
						 registro.tipo="C"; //CATEGORIA
						 
						 aRegistrosPrincipal.add(registro);
					}
					
					codCategoriaAnt=codCategoriaAct;
					
					registro = new AutobusesCategoriasLineasVO();
					registro.codLinea=codLinea;
					registro.codCategoria=codCategoriaAct;
					registro.nombre=hmPropiedadesNodoXML.get("nombre");
					registro.tipo="L"; //LINEA
					// Read by the click handler to decide between the sublines list and the route
					// screen.
					registro.numSublineas=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("num_sublineas"),0);
					
					aRegistrosPrincipal.add(registro);
				}
				
				//Sublineas
				aSublineas=new ArrayList<AutobusesSublineasVO>();
				
				// Sublines are stored flat with their cod_linea; AutobusesSublineasLista picks out
				// those of one line.
				items = rootElement.getElementsByTagName("sublinea");
				for (int i = 0; i < items.getLength(); i++) {
					node = items.item(i);
					hmPropiedadesNodoXML=getPropiedadesNodoXML(node);				
					
					AutobusesSublineasVO registroSublinea = new AutobusesSublineasVO();
					
					registroSublinea.codSublinea=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_sublinea"),-1);
					registroSublinea.codLinea=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_linea"),-1);
					registroSublinea.nombre=hmPropiedadesNodoXML.get("nombre");
					
					aSublineas.add(registroSublinea);
				}
				
				//Recorridos
				aRecorridos=new ArrayList<AutobusesRecorridosVO>();
				
				// Routes are stored flat with both codes; AutobusesRecorrido picks one by subline
				// code or line code.
				items = rootElement.getElementsByTagName("recorrido");
				for (int i = 0; i < items.getLength(); i++) {
					node = items.item(i);
					hmPropiedadesNodoXML=getPropiedadesNodoXML(node);				
					
					AutobusesRecorridosVO registroRecorrido = new AutobusesRecorridosVO();
					
					registroRecorrido.codSublinea=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_sublinea"),-1);
					registroRecorrido.codLinea=UtilNumeros.strToLongDef(hmPropiedadesNodoXML.get("cod_linea"),-1);
					registroRecorrido.observaciones=hmPropiedadesNodoXML.get("observaciones");
					
					aRecorridos.add(registroRecorrido);
				}
			}
 		} catch (Exception e) {
 			// On a parse error, whatever was built so far is returned but not cached, so the
 			// next start reads the file again.
 			ArrayList<AutobusesCategoriasLineasVO> leidos = aRegistrosPrincipal;
 			// aSublineas and aRecorridos may also be left partly rebuilt or holding the previous
 			// load, depending on where the failure happened.
 			aRegistrosPrincipal = null;
 			return leidos;
 		}
	
		// Never null at this point.
		return aRegistrosPrincipal;
	}	
}
