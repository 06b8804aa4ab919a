/*
 * Shows the pharmacies listed for one working date, read from a local Farmacias.xml file, and lets
 * the user step that date back and forward, refresh the data and open a pharmacy's street-map
 * link. onCreate builds the layout and writes the starting date into txtFecha. onStart posts
 * either refrescarPantalla, which downloads new content on a background thread, or
 * mostrarDatosEspere. Both end by posting updateResults, which builds the list and restores the
 * views on the handler's thread. The parsed XML lives in static maps and lists shared by every
 * instance, guarded by the static cargadosDatos flag, so the file is parsed again only after a
 * refresh or a failed load.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FarmaciasLista extends ActivityGeneral {

	private final String TAG = FarmaciasLista.class.getSimpleName();

	TextView 		txtFecha;
	TextView 		txtFechaDiaSemana;
	TextView 		txtFechaActualizacion;
	ImageView 		bbActualizar;
	ImageView 		bbAnterior;
	ImageView 		bbSiguiente;
	
	ScrollView      viewPrincipal;
	ListView 		listView;
	View			vGeneral;
	View			vProgress;
	View			llDatosFechaTrabajo;
	String  		callejero;
	
	/**
	 * Keyed by the raw fecha attribute of each planning_dia node, while getListaRegistros looks it
	 * up with the dd/MM/yyyy text of txtFecha, so a day is found only when both strings are
	 * written exactly alike; a repeated fecha keeps the last node read.
	 */
	static HashMap<String, FarmaciasDiasVO>	 hmFarmaciasDias  = new HashMap<String, FarmaciasDiasVO>();
	/**
	 * Keyed by String.valueOf(id); a pharmacy whose id is missing or not numeric gets key "-1",
	 * and a repeated id keeps the last node read.
	 */
	static HashMap<String, FarmaciasVO>	 	 hmFarmacias 	  = new HashMap<String, FarmaciasVO>();
	
	/**
	 * Ids of each tipo group in XML order; a pharmacy with any other tipo is only in hmFarmacias
	 * and appears in the list only as a refuerzo or as a day's own pharmacy.
	 */
	static ArrayList<String>				 alFarmacias12H   = new ArrayList<String>();
	static ArrayList<String>				 alFarmacias12L   = new ArrayList<String>();
	static ArrayList<String>				 alFarmacias24H   = new ArrayList<String>();
	
	/**
	 * Becomes true only after a whole parse succeeds; the refresh paths set it back to false so
	 * the next mostrarFarmaciasDia reads the file again.
	 */
	static boolean		cargadosDatos 	= false;

	/**
	 * Created with the activity, so every Runnable posted to it runs on the activity's thread and
	 * may touch views.
	 */
	final Handler aHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater  inflater = getLayoutInflater();
		LinearLayout    llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.farmacias_lista), llPrincipal);
		LinearLayout    llFechaActualizacion = (LinearLayout)findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		LinearLayout    llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
		vGeneral      = findViewById(R.id.viewGeneral);
		vProgress     = findViewById(R.id.viewProgreso);
		llDatosFechaTrabajo = findViewById(R.id.llDatosFechaTrabajo);
		txtFechaActualizacion= (TextView)findViewById(R.id.txt_fecha_actualizacion);
		txtFecha 	  = (TextView)findViewById(R.id.lst_farmacias_fecha);
		txtFechaDiaSemana = (TextView)findViewById(R.id.lst_farmacias_fecha_dia_semana);
		bbActualizar  = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		bbAnterior    = (ImageView)findViewById(R.id.imgBtnAnterior);
		bbAnterior.setOnClickListener(this);
		bbSiguiente    = (ImageView)findViewById(R.id.imgBtnSiguiente);
		bbSiguiente.setOnClickListener(this);
		// Written here and again in generarListaRegistros, so the label also changes after a
		// refresh.
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("FARMACIAS_GUARDIA"));
	    viewPrincipal.setVisibility(View.GONE);
	    llPrincipal.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.lv_farmacias);
		
		setOpcionActivaMenuPrincipal("INFO_GENERAL","INFORMACIÓN / FARMACIAS");
		
	    // Cogemos la fecha que nos han pasado o la fecha del dia
		Bundle extras = getIntent().getExtras();

		// An absent or empty "fecha" extra falls back to the current date; otherwise the string is
		// parsed by UtilFechas.strFechaESToDate.
		String sFecha = "";
		
		if (extras != null) {
			sFecha = UtilString.noNull(extras.getString("fecha"));
		} 
		
		Date d;
		
		if ("".equals(sFecha)) {
		   	d = Calendar.getInstance().getTime(); 
		} else {
			d = UtilFechas.strFechaESToDate(sFecha);
		}
		
		setFechaTrabajo(d);		
	    
	}

	/**
	 * Only writes the labels, but txtFecha's text is the one place the working date is kept:
	 * getListaRegistros and the arrow buttons parse it back, so it must be set before the list is
	 * built.
	 */
	protected void setFechaTrabajo(Date fecha) {
		txtFechaDiaSemana.setText(UtilFechas.getNombreDiaSemana(fecha));
		txtFecha.setText(UtilFechas.formatDateTime(fecha,"dd/MM/yyyy"));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A version mismatch triggers a download before the list is shown; otherwise the list is
		// built from the file already on the device.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			aHandler.post(mostrarDatosEspere);
		}
	}
		
	/**
	 * Safe to call repeatedly: the XML is parsed only while cargadosDatos is false, and the list
	 * is always rebuilt for the date now in txtFecha.
	 */
	protected void mostrarFarmaciasDia() {
        vProgress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        llDatosFechaTrabajo.setVisibility(View.VISIBLE);
        bbActualizar.setVisibility(View.VISIBLE);
		    
		if (!cargadosDatos) cargarDatosXML();		    	    
	    generarListaRegistros();
		
	}
	
	//Mostrar la lista y mensaje de espera
	final Runnable mostrarDatosEspere = new Runnable() {
		public void run() {
		    bbActualizar.setVisibility(View.INVISIBLE);
	        vProgress.setVisibility(View.GONE);
	        listView.setVisibility(View.INVISIBLE);
		    vGeneral.refreshDrawableState();
		    Thread thread =  new Thread(null, new Runnable() {
		    	public void run() {
		    		aHandler.post(updateResults);
		    	}
		    });
		    thread.start();
		    }
		};

	//Generar la lista de farmacias del día
	private void generarListaRegistros() {
		
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("FARMACIAS_GUARDIA"));
		
		// The list is rebuilt from the static collections for the date shown, and a new adapter
		// replaces the old one each time.
		ArrayList<FarmaciasVO> aRegistros = getListaRegistros();

		FarmaciasAdapter farmaciasAdapter = new FarmaciasAdapter(this, R.layout.farmacias_lista_linea, aRegistros);

		if (listView!= null){
			listView.setAdapter(farmaciasAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
					FarmaciasVO farmacia = (FarmaciasVO)listView.getItemAtPosition(position);
					// Only rows with a non-empty callejero react to a tap; the value is kept in
					// the field because mostrarMapaFarmacia reads it later, after the dialog
					// answer.
					if (farmacia.callejero != null && !"".equals(farmacia.callejero)) {
						callejero = farmacia.callejero;
						Dialog dialog = new AlertDialog.Builder(v.getContext())
						.setTitle("¿Quieres ver la situación de la farmacia en el callejero?")
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    Thread thread =  new Thread(null, new Runnable() {
							    	public void run() {
							    		aHandler.post(mostrarMapaFarmacia);
							    	}
							    });
							    thread.start();			
							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {								}
						})
						.create();
						dialog.show();
					}
				}
			});
		}
		
	}    

	/**
	 * If ultimaVersionDisponible is still empty the configuration is refreshed first; the result
	 * is true when the stored farmacias_version differs from
	 * ultimaVersionFarmaciasGuardiaDisponible.
	 */
	protected boolean tieneQueActualizarContenidos() {
		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		farmaciasGuardiaVersion	      = getParametroConfiguracion("farmacias_version");
		return (!farmaciasGuardiaVersion.equals(ultimaVersionFarmaciasGuardiaDisponible)); 
	}
	
	//Actualizar los datos de la pantalla
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
		    bbActualizar.setVisibility(View.INVISIBLE);
	        vProgress.setVisibility(View.VISIBLE);
	        listView.setVisibility(View.INVISIBLE);
	        llDatosFechaTrabajo.setVisibility(View.INVISIBLE);
		    vGeneral.refreshDrawableState();
		    Thread thread =  new Thread(null, new Runnable() {
		    	public void run() {
		    		refrescarContenidos("FARMACIAS_GUARDIA");
		    		// Cleared after the download so that updateResults re-parses the new file
		    		// instead of the cached collections.
		    		cargadosDatos = false;
		    		aHandler.post(updateResults);
		    	}
		    });
		    thread.start();
		    }
		};

	//Abrir mapa con la farmacia
	final Runnable mostrarMapaFarmacia = new Runnable() {
		   public void run() {
			// The callejero text is parsed as given, and ACTION_VIEW leaves the choice of app to
			// the system.
			Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(callejero));
			startActivity(intent);
		   }
		};

	final Runnable updateResults = new Runnable() {
		public void run() {
			mostrarFarmaciasDia();
			finalActualizacion();
		    }
		};

	//finalizar actualización de datos
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
        vProgress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        llDatosFechaTrabajo.setVisibility(View.VISIBLE);
        bbActualizar.setVisibility(View.VISIBLE);
	}  
        
	@Override
	protected void bindPlantillaEspecifica() {
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}

	/**
	 * Dispatches on the tapped view's id: the refresh image asks before downloading, and the two
	 * arrows move the working date by one day.
	 */
	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			// Without a connection only the offline notice is shown and no dialog opens.
			if (!isOnline()) {
				avisarOffLine();
		    } else {
		      Dialog dialog = new AlertDialog.Builder(this)
		          .setTitle("¿Actualizar datos?")
		          .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
				    		Thread thread =  new Thread(null, new Runnable() {
				    			public void run() {
				    				cargadosDatos = false;
				    				aHandler.post(refrescarPantalla);
				    			}
		    		    	});
		    		        thread.start();			
		              }
		          })
		          .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		              }
		          })
		         .create();
		      dialog.show();
		    }
		  } else if (view.getId() == R.id.imgBtnAnterior) {
		    	// Reads the shown date, subtracts one day with sumaDias, writes it back and
		    	// rebuilds the list; the XML is not read again while cargadosDatos is true.
		    	Date d1 = UtilFechas.strFechaESToDate(txtFecha.getText().toString());
		    	Date dNueva = UtilFechas.sumaDias(d1, -1);
		    	setFechaTrabajo(dNueva);
		    	mostrarFarmaciasDia();
				  } else if (view.getId() == R.id.imgBtnSiguiente) {
		    	Date d1 = UtilFechas.strFechaESToDate(txtFecha.getText().toString());
		    	Date dNueva = UtilFechas.sumaDias(d1, 1);
		    	setFechaTrabajo(dNueva);
		    	mostrarFarmaciasDia();
			}
	}

    /**
     * Returns a new FarmaciasVO copied from hmFarmacias with tipo replaced by the caller's group;
     * for an unknown id it returns an empty object, which is still added to the list.
     */
    private FarmaciasVO getFarmaciaVO(long lId, String tipo) {
    	
    	FarmaciasVO registro = new FarmaciasVO();
    	
    	FarmaciasVO farmacia = hmFarmacias.get(String.valueOf(lId));
    	
    	if (farmacia!=null) {
    		registro.id        = farmacia.id;
	    	registro.nombre    = farmacia.nombre;
	    	registro.direccion = farmacia.direccion;
	    	registro.telefono  = farmacia.telefono;
	    	registro.callejero =farmacia.callejero;
	    	registro.tipo =tipo;
    	}
    	
    	return registro;
    }
    
	/**
	 * Order of the result: every 24H pharmacy, the date's refuerzo shown as 12H, every 12H, the
	 * 12L group on weekdays only, then the date's own pharmacy with an empty tipo. Example: 24H
	 * list [1], 12H list [2], and the day with id_farmacia 7 and id_refuerzo 3 on a Saturday gives
	 * 1 (24H), 3 (12H), 2 (12H), 7 ("").
	 */
	private ArrayList<FarmaciasVO> getListaRegistros() {
		
		ArrayList<FarmaciasVO> aFarmacias = new ArrayList<FarmaciasVO>();
		long                   lIdFarmaciaRefuerzo = -1;
		
	    String fecha = txtFecha.getText().toString();
		FarmaciasDiasVO farmaciasDia = hmFarmaciasDias.get(fecha);
		
		if (farmaciasDia!=null) {
			lIdFarmaciaRefuerzo  = farmaciasDia.idFarmaciaRefuerzo ;
		}

		//Farmacias 24H
        for (String sId : alFarmacias24H) {
        	aFarmacias.add(getFarmaciaVO(Long.parseLong(sId),"24H"));
        }

        //Farmacia Refuerzo
        
        if (lIdFarmaciaRefuerzo>0) {
           	aFarmacias.add(getFarmaciaVO(lIdFarmaciaRefuerzo,"12H"));
        }
        	
    	//Farmacias 12H
        for (String sId : alFarmacias12H) {
        	aFarmacias.add(getFarmaciaVO(Long.parseLong(sId),"12H"));
        }
        
    	//Farmacias 12L, sólo de lunes a viernes
        try {
			// If parsing or the calendar step throws, the 12L group is left out and the rest of
			// the list is still built.
			Date dFecha = UtilFechas.strFechaESToDate(fecha);
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(dFecha);
			int diaSemana = cal.get(Calendar.DAY_OF_WEEK);		
			
			// Calendar numbers days from SUNDAY as 1 to SATURDAY as 7, so MONDAY (2) to FRIDAY (6)
			// excludes the weekend.
			if (diaSemana>=Calendar.MONDAY && diaSemana<=Calendar.FRIDAY) {
		        for (String sId : alFarmacias12L) {
		           	aFarmacias.add(getFarmaciaVO(Long.parseLong(sId),"12L"));
		        }
			}
			
		} catch (Exception e) {
			
		}          
		
    	//Farmacias que abren en un día concreto
        if (farmaciasDia!=null) {
         	// When the date has an entry its idFarmacia is always added, even the default -1,
         	// which yields an empty row.
         	aFarmacias.add(getFarmaciaVO(farmaciasDia.idFarmacia,""));        
        }
        
        return aFarmacias;
    }
    
    /**
     * All static collections are cleared before parsing, so a failure part way leaves them partly
     * filled with cargadosDatos still false.
     */
    private void cargarDatosXML() {
		if (!cargadosDatos) {
			try {
				hmFarmacias.clear();
				hmFarmaciasDias.clear();
				alFarmacias12H.clear();
				alFarmacias12L.clear();
				alFarmacias24H.clear();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder=null;
				builder =factory.newDocumentBuilder();
				String pathXML = getPathFicherosAplicacion()+"Farmacias.xml";
				Document dom = builder.parse(new File(pathXML));
				Element root = dom.getDocumentElement();
				
				// getElementsByTagName finds matching elements at any depth below the root, in
				// document order.
				NodeList items = root.getElementsByTagName("planning_dia");
				for (int iNoticia = 0; iNoticia< items.getLength(); iNoticia++) {
					Node item = items.item(iNoticia);
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item);
	    			FarmaciasDiasVO registro = new FarmaciasDiasVO();
					String dia = propiedades.get("fecha");
					registro.dia = dia;
					registro.idFarmacia			   = UtilNumeros.strToLongDef(propiedades.get("id_farmacia"),-1);
					registro.idFarmaciaRefuerzo    = UtilNumeros.strToLongDef(propiedades.get("id_refuerzo"),-1);
					hmFarmaciasDias.put(dia, registro);
				}
		
				items = root.getElementsByTagName("farmacia");
				for (int iNoticia = 0; iNoticia< items.getLength(); iNoticia++) {
					Node item = items.item(iNoticia);
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item);
	    			FarmaciasVO registro = new FarmaciasVO();
					registro.id        = UtilNumeros.strToLongDef(propiedades.get("id"),-1);
					registro.nombre    = propiedades.get("nombre");
					registro.direccion = propiedades.get("direccion");
					registro.telefono  = propiedades.get("telefono");
					registro.tipo      = propiedades.get("tipo");
					registro.callejero = propiedades.get("callejero");
					hmFarmacias.put(String.valueOf(registro.id), registro);
					
					// The tipo checks are exact and case-sensitive; each id joins at most one of
					// the three lists.
					if ("12H".equals(registro.tipo)) {
						alFarmacias12H.add(String.valueOf(registro.id));
					}
					if ("12L".equals(registro.tipo)) {
						alFarmacias12L.add(String.valueOf(registro.id));
					}
					if ("24H".equals(registro.tipo)) {
						alFarmacias24H.add(String.valueOf(registro.id));
					}
					
				}
			} catch(Exception e) {
				// Sin leer el fichero entero no se da por cargado: el próximo inicio lo vuelve a leer.
				return;
			}
			cargadosDatos = true;
		}
    }

	
}
