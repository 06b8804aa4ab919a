/*
 * Lists the sublines of one line, chosen by the cod_linea extra, and opens the route of a tapped
 * subline. It keeps no data of its own: getListaRegistros filters the static
 * AutobusesCategoriasLineasLista.aSublineas, so it shows only what that screen last parsed.
 * onStart rebuilds the list on the main thread each time. The refresh button stays hidden and its
 * click handler does nothing, so this screen never downloads.
 */
package com.zalmevia.android;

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

import java.util.ArrayList;

public class AutobusesSublineasLista extends ActivityGeneral {
	private final String TAG=AutobusesSublineasLista.class.getSimpleName();
	
	View vGeneral;
	View vProgress;
	ScrollView viewPrincipal;
	ImageView bbActualizar;
	
    TextView txtFechaActualizacion;   
    ListView listView; 
    
    /**
     * Taken from the intent and passed on to the route screen; without extras codLinea stays 0 and
     * nombreLinea empty.
     */
    long codLinea;
    String nombreLinea="";
    
	//HANDLER DE CONTROL DE LA APLICACIÓN______________________________________
	final Handler aHandler=new Handler();
    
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
            codLinea = extras.getLong("cod_linea");    
            nombreLinea = extras.getString("nombre_linea");
        }
        
        //Insertar el layout de la sección específica en el hueco llPrincipal de main        
        LayoutInflater inflater=getLayoutInflater();
        LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
        inflater.inflate(getResources().getLayout(R.layout.autobuses_sublineas_lista), llPrincipal);  
        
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
        
        //Nombre de la línea
        TextView txtNombreLinea=(TextView)findViewById(R.id.txt_sublinea_nombre_linea);
        txtNombreLinea.setText(nombreLinea);
        
    	txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("AUTOBUSES"));
						        
    	//Se carga desde el onStart
        //Hacer visible la vista llPrincipal
        viewPrincipal.setVisibility(ScrollView.GONE); 
        llPrincipal.setVisibility(ScrollView.VISIBLE); 
        
        //Objetos propiamente de esta vista____________________________________________
        //Inicializar la lista de registros___________________________
        listView = (ListView) findViewById(R.id.lv_sublineas);        
        

        setOpcionActivaMenuPrincipal("INFO_GENERAL","INFORMACIÓN / AUTOBUSES");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();

		// There is no refresh path here: progress is hidden, the list is shown and the refresh
		// button is hidden before the list is built.
		vProgress.setVisibility(View.GONE);    	
        listView.setVisibility(View.VISIBLE);
        bbActualizar.setVisibility(View.INVISIBLE);
        
        generarListaRegistros();
    }
    
    
    //MÉTODOS ESPECIFICOS DE LA CLASE_________________________________________________
    private void generarListaRegistros() {
    	//carga la fecha de actualización
    	txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("AUTOBUSES"));
    	
    	ArrayList<AutobusesSublineasVO> aRegistros=getListaRegistros();
                
 		// The adapter always gets a non-null list, empty when nothing matched or the sublines were
 		// not loaded.
 		AutobusesSublineasAdapter adapter = new AutobusesSublineasAdapter(this, R.layout.autobuses_sublineas_lista_linea, aRegistros);
 		
		if (listView!=null) {			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					AutobusesSublineasVO n = (AutobusesSublineasVO) listView.getItemAtPosition(position);
					
					//Abre el recorrido de la sublinea
					Intent intent = new Intent(AutobusesSublineasLista.this, AutobusesRecorrido.class);
					intent.putExtra("cod_linea", codLinea);
					intent.putExtra("nombre_linea", nombreLinea);
					intent.putExtra("cod_sublinea", n.codSublinea);
					intent.putExtra("nombre_sublinea", n.nombre);
					startActivity(intent);
				}
			});	
		}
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
	
	}
	
	//DATOS A MOSTRAR. RECUPERAR REGISTROS
	private ArrayList<AutobusesSublineasVO> getListaRegistros() {
 		// Returns a new list with the aSublineas entries whose codLinea equals this screen's line,
 		// in file order. If aSublineas is null, the NullPointerException is caught and an empty
 		// list is returned.
 		ArrayList<AutobusesSublineasVO> aRegistros=new ArrayList<AutobusesSublineasVO>();
 		
		try {
            for (int i=0;i<AutobusesCategoriasLineasLista.aSublineas.size();i++) {
            	AutobusesSublineasVO r=AutobusesCategoriasLineasLista.aSublineas.get(i);
            	if (r.codLinea==codLinea)
            		aRegistros.add(r);          	
            }
        } catch (Exception e) {
        }
 		
		return aRegistros;
	}
}
