/*
 * Lists the fecha and numero pairs read from the local sorteoNino.xml file, and refreshes the
 * CASA_NINO content when it is out of date or when the user asks. On start,
 * tieneQueActualizarContenidos decides whether to post refrescarPantalla. That runnable shows the
 * progress view and runs refrescarContenidos on a worker thread, which posts updateResults back
 * through aHandler to restore the views and rebuild the list. When no refresh is due, the list is
 * built straight from the file already on disk.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***************************************************************
* DESCRIPCION: Clase java para la gestión de la
* lista de casa del niño
***************************************************************/
public class CasaNinoLista extends ActivityGeneral {

	private final String TAG = CasaNinoLista.class.getSimpleName();

	ImageView bbActualizar;
	
	TextView txtFechaActualizacion;
	ListView listView;
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;
	
	//item info
	TextView txtInfo;
	
	// Need handler for callbacks to the UI thread
	final Handler aHandler = new Handler();
	
	/**
	 * The screen, update-date and progress layouts are inflated into containers that must already
	 * exist once super.onCreate has run, so that call has to come first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);          
		inflater.inflate(getResources().getLayout(R.layout.casa_nino_lista), llPrincipal);
		
		LinearLayout llFechaActualizacion = (LinearLayout)findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);
		
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);          
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);
		
		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		
		txtInfo = (TextView)findViewById(R.id.txt_casa_nino_info);
		txtFechaActualizacion = (TextView)findViewById(R.id.txt_fecha_actualizacion);
		
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);  
	    
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CASA_NINO"));
		
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);
		
		listView = (ListView)findViewById(R.id.lv_casa_nino);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "SORTEO CASA DEL NIÑO");
	}
	
	/*
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// The refresh is posted rather than run inline, so it executes after onStart returns;
		// otherwise the file already on disk is shown at once.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		}
		else {
			vProgress.setVisibility(View.GONE);
			txtInfo.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		    bbActualizar.setVisibility(View.VISIBLE);  	
			generarListaRegistros();
		}	
	}
	
	/**
	 * Rebuilds the adapter from the file on every call, so after a refresh the list reflects the
	 * new data. A missing or unreadable file gives an empty list. The item click listener is
	 * empty, so tapping a row does nothing.
	 */
	private void generarListaRegistros() {
		
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CASA_NINO"));
		
		ArrayList<CasaNinoVO> aRegistros = getListaRegistros();
		CasaNinoAdapter adapter = new CasaNinoAdapter(this, R.layout.casa_nino_lista_linea, aRegistros);  
		
		if (listView != null) {
		    listView.setAdapter(adapter);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}

			});
		}
		
	}
	
	/**
	 * Returns true when the stored CASA_NINO timestamp is empty, or when its first ten characters
	 * differ from today's date formatted as dd/MM/yyyy. As a result the automatic refresh on start
	 * happens at most once per calendar day.
	 */
	protected boolean tieneQueActualizarContenidos() {
		String horaActual = "";
		String horaUltimaActualizacion = "";
		Calendar calendar;
		boolean sinActualizar = false;
				
		horaUltimaActualizacion = getFechaActualizacionContenidoString("CASA_NINO");
		
		if (!"".equals(horaUltimaActualizacion)) {
			try {
				// If the stored value is shorter than ten characters, substring throws and the
				// exception is ignored. The whole string is then compared against the
				// ten-character date, differs from it, and a refresh is requested.
				horaUltimaActualizacion = horaUltimaActualizacion.substring(0,10);
			}
			catch (Exception e) {
	    	}			
			
		    calendar = Calendar.getInstance();		
			
			horaActual = UtilFechas.formatDateTime(calendar.getTime(), "dd/MM/yyyy");
			
			// A stored value whose first ten characters are yesterday's date differs from
			// horaActual and gives true; a value saved earlier today matches and gives false.
			if (!horaActual.equals(horaUltimaActualizacion)) {
				sinActualizar = true;
			} 
		}
		else {
			sinActualizar = true;
		}
		
		return sinActualizar;
	}

	/**
	 * Runs on the UI thread. It hides the list, the info text and the refresh button and shows
	 * progress before the slow refresh starts, so the button is out of reach while the refresh
	 * runs.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);     	  
			vProgress.setVisibility(View.VISIBLE);
			txtInfo.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);			
			
            vGeneral.refreshDrawableState();
                    	
			// The slow refrescarContenidos call runs off the UI thread, so no view may be touched
			// here; results go back through aHandler instead.
			Thread aThread = new Thread(new Runnable() {
				public void run() {
						
					//actualizar los datos
					refrescarContenidos("CASA_NINO");
	
					aHandler.post(updateResults);
				}
			});
			aThread.start();
		}
	};
	
	// Create runnable for posting
	final Runnable updateResults = new Runnable() {
		// Runs on the UI thread after the worker ends. It first restores the views and reports any
		// error, then rereads the file so the list shows the refreshed data.
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};
	
	/**
	 * Shows a long toast when the refresh left ERROR in codErrorRefrescarDatos, then swaps
	 * progress for the list and the button; the list contents are left to generarListaRegistros.
	 */
	public final void finalActualizacion() {
	    if (codErrorRefrescarDatos == "ERROR") {
		   	Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
	    }
	    
		vProgress.setVisibility(View.GONE);
		txtInfo.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
	    bbActualizar.setVisibility(View.VISIBLE);     	  
	}
	
	@Override
	protected void bindPlantillaEspecifica() {
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		// This screen inflates its own layouts in onCreate, so the template slot gets an empty
		// layout and bindPlantillaEspecifica binds nothing.
		return R.layout.vacio;
	}
	
	@Override
	protected void onClickEspecifico(View v) {

		// Only the refresh button is handled here. When offline, the user is warned and no dialog
		// appears.
		if (v.getId() == R.id.imgBtnRefrescarCab){
			
			if (isOnline() == false) {
	    		avisarOffLine();
			}
			else {
				Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("¿Actualizar datos?")
					.setPositiveButton("SI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// This thread only posts refrescarPantalla, so the view changes
								// still happen on the UI thread through aHandler.
								Thread aThread = new Thread(new Runnable() {
									public void run() {
										aHandler.post(refrescarPantalla);

									}
								});
								aThread.start();
							}
						}
					).setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}
					).create();
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Parses sorteoNino.xml from the application files folder and turns each sorteo_dia element
	 * into a CasaNinoVO. Any exception, including a missing file, is swallowed and the records
	 * gathered so far are returned, so the result is never null but may be empty.
	 */
	private ArrayList<CasaNinoVO> getListaRegistros() {
		ArrayList<CasaNinoVO> aCasaNino = new ArrayList<CasaNinoVO>();		

	    try {     	
	    	//parsear el fichero xml del sorteo
	      	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	      	DocumentBuilder builder = factory.newDocumentBuilder();
	    
	      	String pathXML = getPathFicherosAplicacion() + "sorteoNino.xml";
	      	Document dom = builder.parse(new File(pathXML));
	
			Element root = dom.getDocumentElement();
			// getElementsByTagName matches sorteo_dia elements at any depth below the root, in
			// document order, which becomes the list order.
			NodeList items = root.getElementsByTagName("sorteo_dia");
			
			for (int iNoticia=0;iNoticia < items.getLength();iNoticia++){
			    Node item = items.item(iNoticia);
			    
				HashMap<String,String> propiedades = getPropiedadesNodoXML(item);
	        	
	        	CasaNinoVO registro = new CasaNinoVO();

	        	// A property absent from the node leaves the field null, because HashMap.get
	        	// returns null for unknown keys.
	        	registro.fecha = propiedades.get("fecha");
	        	registro.numero = propiedades.get("numero");
	        		        	
	        	aCasaNino.add(registro);
			}
		}
		catch (Exception e) {
	  	}
		
		return aCasaNino;
	}
}
