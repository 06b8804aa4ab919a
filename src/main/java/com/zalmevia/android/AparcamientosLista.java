/*
 * Screen listing AparcamientosVO records parsed from Aparcamientos.xml in the app's file
 * directory. onCreate inflates the list, date and progress layouts into the base template. onStart
 * either builds the list at once or, when tieneQueActualizarContenidos finds a version mismatch,
 * posts refrescarPantalla. That runnable shows the progress view, refreshes on a background thread
 * and posts updateResults back through aHandler, which restores the views and rebuilds the list.
 * Tapping a row with a callejero value offers to open it as a URI, and the refresh button asks for
 * confirmation first.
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
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AparcamientosLista extends ActivityGeneral {

	private final String TAG = AparcamientosLista.class.getSimpleName();

	/* VIEWS */

	/* botones */
	ImageView bbActualizar;

	/* layouts */
	
	ScrollView viewPrincipal;
	View vGeneral;
	/**
	 * Progress view, visible only while a refresh runs; finalActualizacion and the no-refresh path
	 * of onStart hide it.
	 */
	View vProgress;

	/* textos */
	TextView txtFechaActualizacion;
	/* listviews */
	ListView listView;

	/* FIN VIEWS */

	/* HANDLERS */

	String callejero;
	/**
	 * Created during construction on the UI thread, so every runnable posted to it runs there, as
	 * the view changes inside them require.
	 */
	final Handler aHandler = new Handler();

	/**
	 * Runs on the UI thread: hides the list and refresh button, shows progress, then moves the
	 * slow work off that thread.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();

			// updateResults is posted only after refrescarContenidos returns, so the list is
			// rebuilt once the refresh has finished.
			Thread threadAparcamientos = new Thread(new Runnable() {
				public void run() {
					refrescarContenidos("APARCAMIENTOS");
					aHandler.post(updateResults);
				}
			});
			threadAparcamientos.start();

		}
	};

	/**
	 * Reads the callejero field set by the row click just before its dialog, so it opens the most
	 * recently tapped row's value.
	 */
	final Runnable mostrarMapaAparcamiento = new Runnable() {
		public void run() {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(callejero));
			startActivity(i); 
		}
	};

	final Runnable updateResults = new Runnable() {
		public void run() {
			// Views are restored and any error reported first, then the XML is reread and a new
			// adapter set.
			finalActualizacion();
			generarListaRegistros();
		}
	};

	/* FIN HANDLERS */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llPrincipal = (LinearLayout) this.findViewById(R.id.llPrincipal);
		// These three inflates fill placeholders of the base template; the findViewById calls
		// below depend on them having run.
		inflater.inflate(getResources().getLayout(R.layout.aparcamientos_lista), llPrincipal);

		LinearLayout llFechaActualizacion = (LinearLayout) this.findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);

		LinearLayout llActualizando = (LinearLayout) this.findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("APARCAMIENTOS"));

		// The template's scroll view is hidden and llPrincipal shown so the inflated list layout
		// takes its place.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_aparcamientos);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "APARCAMIENTOS");

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs on every return to the screen, so the version check repeats each time.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			generarListaRegistros();
		}
	}

	private void generarListaRegistros() {

		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("APARCAMIENTOS"));
		
		ArrayList<AparcamientosVO> aRegistros = getListaRegistros();

		// Each call builds a new adapter and a new click listener, replacing the previous ones.
		AparcamientosAdapter adapter = new AparcamientosAdapter(this, R.layout.aparcamientos_lista_linea, aRegistros);
		if (listView != null) {
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {

					AparcamientosVO registro = (AparcamientosVO) listView.getItemAtPosition(position);
					// Rows without a callejero value, empty or missing, open no dialog. The field
					// keeps the value for mostrarMapaAparcamiento.
					if (registro.callejero != null && !"".equals(registro.callejero)) {
						callejero = registro.callejero;
						Dialog dialog = new AlertDialog.Builder(view.getContext())
						.setTitle("¿Quieres ver la situación del aparcamiento en el callejero?")
				
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The thread only posts mostrarMapaAparcamiento back to aHandler, so
							// the viewer is launched from the UI thread.
							Thread threadMostrarMapaAparcamiento  = new Thread(new Runnable() {
								public void run() {
									aHandler.post(mostrarMapaAparcamiento);
								}
							});
							threadMostrarMapaAparcamiento.start();
						}
						})
				
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
						}).create();
						dialog.show();
				    	
					}


				}
				

			});
		}
	}
	
	
	/**
	 * Compares the configured aparcamientos version with ultimaVersionAparcamientosDisponible; any
	 * difference, e.g. stored "3" against available "4", means a refresh. When
	 * ultimaVersionDisponible is empty the CONFIGURACION content is refreshed first, on the
	 * calling thread, which is the UI thread when called from onStart. Also stores the read value
	 * in aparcamientosVersion.
	 */
	protected boolean tieneQueActualizarContenidos() {

		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}

		boolean tieneQueActualizar = true;

		aparcamientosVersion = getParametroConfiguracion("aparcamientos");

		tieneQueActualizar = !aparcamientosVersion.equals(ultimaVersionAparcamientosDisponible);

		return tieneQueActualizar;
	}	
	/**
	 * Called from updateResults on the UI thread; shows the error toast when
	 * codErrorRefrescarDatos marks an error, then hides progress and shows the list and refresh
	 * button.
	 */
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(AparcamientosLista.this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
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
		// Empty specific template, since this screen inflates its own layouts in onCreate and
		// bindPlantillaEspecifica has nothing to bind.
		return R.layout.vacio;
	}

	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			// Offline, only avisarOffLine runs; online, a confirmation dialog appears whose SI
			// posts refrescarPantalla through a thread onto aHandler and whose NO does nothing.
			if (!isOnline()) {
				avisarOffLine();	
			} else {
				Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")

				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Thread threadRefrescarPantalla = new Thread(new Runnable() {
							public void run() {
								aHandler.post(refrescarPantalla);
							}
						});
						threadRefrescarPantalla.start();

					}
				})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				dialog.show();
			}
		}
	}

	/**
	 * Builds one record per aparcamiento element whose id converts, with -1 as default, to 0 or
	 * more; other elements are skipped. Any exception, such as a missing file, ends parsing and
	 * returns what was collected so far, possibly an empty list.
	 */
	private ArrayList<AparcamientosVO> getListaRegistros() {
		
		ArrayList<AparcamientosVO> aRegistros = new ArrayList<AparcamientosVO>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// External general and parameter entities are turned off when the parser supports
				// those features; otherwise parsing continues with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// el parser no admite estas opciones
			}
			DocumentBuilder builder;


			builder = factory.newDocumentBuilder();
			String pathXML = getPathFicherosAplicacion() + "Aparcamientos.xml";
			Document dom = builder.parse(new File(pathXML));
			// getElementsByTagName searches all descendants, so aparcamiento elements at any depth
			// are read, in document order.
			NodeList items = dom.getDocumentElement().getElementsByTagName("aparcamiento");

			// Retrieve information
			for(int iNoticia=0; iNoticia < items.getLength();iNoticia++) { 
				Node item = items.item(iNoticia); 
				HashMap<String,String> propiedades = getPropiedadesNodoXML(item);
				long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);
				if (id > -1) {
					AparcamientosVO registro = new AparcamientosVO();
					registro.id = id;
					registro.nombre = propiedades.get("nombre");
					registro.situacion = propiedades.get("situacion");
					registro.plazas = propiedades.get("plazas");
					registro.horario = propiedades.get("horario");
					registro.callejero = propiedades.get("callejero");
					aRegistros.add(registro);
				}

			}



		} catch (Exception e) {
		}
		
		return aRegistros;
	}
}
