/*
 * Lists the lodging places for one localizacion, taken from the downloaded file
 * dondeDormir<localizacion>.xml and filtered by each entry's localizacion property. Parsed records
 * are cached in two static lists: one for "Ciudad" and one for every other value, so several
 * screens share them. onStart either downloads fresh content (refrescarPantalla) or shows the
 * cache or file (mostrarDatosEspere). In both cases a background thread does the slow part and
 * then posts updateResults, which builds the adapter and restores the views on the main thread.
 * Tapping a row opens TurismoDondeDormirDetalle, which reads the record back through the static
 * listView.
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

public class TurismoDondeDormirLista extends ActivityGeneral {
    private final String TAG = TurismoDondeDormirLista.class.getSimpleName();
    /**
     * Static so that TurismoDondeDormirDetalle can look up the tapped record by position. Each new
     * list screen replaces it, and a tap on a row points it to the list tapped.
     */
    static ListView listView;
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;
    ImageView bbActualizar;
    TextView txtFechaActualizacion;
    /**
     * Picks the cache ("Ciudad" or any other value), forms part of the XML file name and filters
     * the entries.
     */
    String localizacion;
    
    /**
     * Shared by every instance; null means not loaded yet, and any refresh resets both to null.
     */
    static ArrayList<TurismoDondeDormirVO> aRegistrosCiudad = null;
    static ArrayList<TurismoDondeDormirVO> aRegistrosAlrededores = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			localizacion = extras.getString("localizacion");
		}
        
		LayoutInflater inflater = this.getLayoutInflater();
		LinearLayout llPrincipal = (LinearLayout)findViewById( R.id.llPrincipal );
        // The screen's own layout is inflated into the base template's llPrincipal, because
        // getIdPlantillaEspecifica returns an empty layout.
        inflater.inflate(getResources().getLayout(R.layout.turismo_donde_dormir_lista), llPrincipal);
        LinearLayout llFechaActualizacion = (LinearLayout)findViewById( R.id.llFechaActualizacion );
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

        viewPrincipal = (ScrollView)findViewById( R.id.svPrincipal);
        vGeneral  = findViewById( R.id.viewGeneral );
        vProgress = findViewById( R.id.viewProgreso );
        
		txtFechaActualizacion = (TextView)findViewById( R.id.txt_fecha_actualizacion );
        bbActualizar = (ImageView)findViewById( R.id.imgBtnRefrescarCab );
        bbActualizar.setOnClickListener(this);
        
        txtFechaActualizacion.setText("Actualizado: "+ getFechaActualizacionContenidoString("DONDE_DORMIR"));
        
        // The base ScrollView is hidden and llPrincipal, which holds the ListView, is shown in its
        // place.
        viewPrincipal .setVisibility(View.GONE);
        llPrincipal   .setVisibility(View.VISIBLE);
        
        listView = (ListView) findViewById(R.id.lv_donde_dormir);

        setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE DORMIR / "+localizacion.toUpperCase());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
        listView = (ListView) findViewById(R.id.lv_donde_dormir);
        // A version mismatch forces a download first; otherwise the cached list, or the file
        // already on disk, is shown.
        if (tieneQueActualizarContenidos()) {
            aHandler.post(refrescarPantalla);
        } else {
            aHandler.post(mostrarDatosEspere);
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
		// Only the header's refresh button is handled here.
		if (view.getId()==R.id.imgBtnRefrescarCab) {
			if (!isOnline()) {
				avisarOffLine();
			} else {
				Dialog dialogo = (new AlertDialog.Builder(this))
					.setTitle("¿Actualizar datos?")
					.setPositiveButton("SI", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new Thread(new Runnable() {
								public void run() {
									// The caches are cleared here and again in refrescarPantalla
									// before the download starts.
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
				dialogo.show();
			}
		}
	}

	
	final Handler aHandler = new Handler();
	
	
	/**
	 * Runs on the main thread. When there is no cache it hides the button and the list while the
	 * file is parsed, with the progress view hidden.
	 */
	final Runnable mostrarDatosEspere = new Runnable(){
		public void run() {
			ArrayList<TurismoDondeDormirVO> aRegistros;
			if ("Ciudad".equals(localizacion)) {
				aRegistros = aRegistrosCiudad;
			} else {
				aRegistros = aRegistrosAlrededores;
			}
			if (aRegistros==null) {
				bbActualizar .setVisibility(View.INVISIBLE);
				vProgress    .setVisibility(View.GONE);
				listView    .setVisibility(View.INVISIBLE);
				vGeneral.refreshDrawableState();
			}
			// getListaRegistros fills the static cache on this thread, so the second call from
			// generarListaRegistros finds it and does not parse again.
			new Thread(new Runnable() {
				public void run() {
					getListaRegistros();
					aHandler.post(updateResults);
				}
			}).start();

		}
	};
	
	/**
	 * Hides the button and list and shows the progress view, then downloads on a background
	 * thread.
	 */
	final Runnable refrescarPantalla = new Runnable(){
		public void run() {
			bbActualizar .setVisibility(View.INVISIBLE);
			vProgress    .setVisibility(View.VISIBLE);
			listView     .setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();
			// Se vacía la caché para que updateResults lea el fichero recién descargado.
			aRegistrosCiudad = null;
			aRegistrosAlrededores = null;
			new Thread(new Runnable() {
				public void run() {
					// refrescarContenidos borra las imágenes anteriores cuando ya ha leído la respuesta,
					// así que una descarga fallida las conserva
					refrescarContenidos("DONDE_DORMIR");
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	/**
	 * Posted from the background threads so that the adapter and the views are only touched on the
	 * main thread.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			generarListaRegistros();
			finalActualizacion();
		}
	};
	
	private void generarListaRegistros() {
		// The label is refreshed because a download may have changed the update date.
		txtFechaActualizacion.setText("Actualizado: "+ getFechaActualizacionContenidoString("DONDE_DORMIR"));
		
		ArrayList<TurismoDondeDormirVO> aRegistros = getListaRegistros();
		// The adapter gets the cached list object itself, so the rows and the detail screen see
		// the same records.
		TurismoDondeDormirAdapter adapter = new TurismoDondeDormirAdapter(TurismoDondeDormirLista.this, R.layout.turismo_donde_dormir_lista_linea, aRegistros);
        if (listView!=null) { 
        	listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int position, long rowid) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) arg0;
					Intent intent = new Intent(TurismoDondeDormirLista.this, TurismoDondeDormirDetalle.class);
					// The detail screen uses this position to call getItemAtPosition on the static
					// listView.
					intent.putExtra("position", position);
					intent.putExtra("localizacion", localizacion);
					startActivity(intent);

				}
			});
        }
	}

	
	
	/**
	 * Fetches the configuration first when no version is known yet. It then compares the stored
	 * dondeDormir.max with idMaxDondeDormirDisponible, and any difference, up or down, means a
	 * refresh. Example: stored "120" and 125 available gives true; a missing or non-numeric value
	 * becomes -1, which matches only an available -1.
	 */
	protected boolean tieneQueActualizarContenidos() {
		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("dondeDormir.max"), -1L);
		return idMaxRegistroBBDD!=idMaxDondeDormirDisponible;
	}
	




	
	/**
	 * Touches views, so it must run on the main thread. It reports the error and then always
	 * leaves progress hidden and the list and button visible.
	 */
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos=="ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		
		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}	
	
    /**
     * Returns the cached list for this localizacion if there is one; otherwise it parses the XML
     * file into a new list and caches that. Example: localizacion "Ciudad" reads <app files
     * path>dondeDormirCiudad.xml and stores the result in aRegistrosCiudad.
     */
    private ArrayList<TurismoDondeDormirVO> getListaRegistros() {
        ArrayList<TurismoDondeDormirVO> aRegistros;
        if ("Ciudad".equals(localizacion)) {
        	aRegistros = aRegistrosCiudad;
        } else {
        	aRegistros = aRegistrosAlrededores;
        }

        if (aRegistros==null) {
            aRegistros = new ArrayList<TurismoDondeDormirVO>();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                String pathXML = getPathFicherosAplicacion()+"dondeDormir"+localizacion+".xml";
                Document dom = builder.parse(new File(pathXML));
                NodeList items = dom.getDocumentElement().getElementsByTagName("lugar");
                for (int iNoticia=0; iNoticia<items.getLength(); iNoticia++) {
                    Node item = items.item(iNoticia);
                    // Each <lugar> element's properties come back as a name-to-text map; a missing
                    // property gives null.
                    HashMap<String,String> propiedades = getPropiedadesNodoXML(item);
                    long id = UtilNumeros.strToLongDef(propiedades.get("id"),-1L);
                    String slLocalizacion = propiedades.get("localizacion");
                    // A missing or non-numeric id parses to -1, and like any negative id it drops
                    // the entry; entries for another localizacion are dropped as well.
                    if (id>-1 && localizacion.equals(slLocalizacion)) {
	                    TurismoDondeDormirVO registro = new TurismoDondeDormirVO();
	                    registro.id = id;
	                    registro.nombre = propiedades.get("nombre");
	                    registro.tipo = propiedades.get("tipo");
	                    registro.localidad = propiedades.get("localidad");
	                    registro.direccion = propiedades.get("direccion");
	                    registro.telefono = propiedades.get("telefono");
	                    registro.fax = propiedades.get("fax");
	                    registro.email = propiedades.get("email");
	                    registro.web = propiedades.get("web");
	                    registro.accesible = propiedades.get("accesible");
	                    registro.tiene_q = propiedades.get("tiene_q");
	                    // callejero is passed through UtilString.noNull before the detail screen
	                    // compares it with "".
	                    registro.callejero = UtilString.noNull(propiedades.get("callejero"));
	                    aRegistros.add(registro);
                    }
                }
            } catch(Exception e) {
            }
        }
        // Even an empty list is cached, so the file is not read again until a refresh clears the
        // caches.
        if ("Ciudad".equals(localizacion)) {
        	aRegistrosCiudad = aRegistros;
        } else {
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
        // An identity check: if a newer list screen has taken over the static field, it is left in
        // place.
        if (listView == findViewById(R.id.lv_donde_dormir)) {
            listView = null;
        }
    }
}
