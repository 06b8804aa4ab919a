/*
 * Lists the traffic incidents read from the stored XML file, and refreshes that file from the
 * server when the configured largest id differs from the latest available one. onStart chooses the
 * path: either it binds the stored file at once, or it posts refrescarPantalla. refrescarPantalla
 * switches to the progress view, downloads on a worker thread and posts updateResults back through
 * aHandler. updateResults restores the views and rebuilds the adapter from the file on disk. The
 * header refresh button runs the same path, but only after an online check and a confirmation
 * dialog.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Traffic incident list screen. Rows come from IncidenciasTrafico.xml in the app files path. The file is
 * refreshed on a worker thread when the stored largest id differs from the latest one.
 */
public class IncidenciasTraficoLista extends ActivityGeneral {

	private final String TAG = IncidenciasTraficoLista.class.getSimpleName();

	/* VIEWS */

	/* botones */
	ImageView bbActualizar;

	/* layouts */
	
	ScrollView viewPrincipal;
	/**
	 * Only asked to refresh its drawable state once the visibilities change at the start of a
	 * refresh.
	 */
	View vGeneral;
	/**
	 * Progress container. It is made visible while a download runs and set to GONE afterwards, in
	 * both the success and the error case.
	 */
	View vProgress;

	/* textos */
	TextView txtFechaActualizacion;
	/* listviews */
	ListView listView;

	/* FIN VIEWS */

	/* HANDLERS */

	/**
	 * Created while the activity is constructed, so posts run on the main thread. Worker threads
	 * use it for any view work.
	 */
	final Handler aHandler = new Handler();

	/**
	 * Shows the progress view and hides the list and refresh button, then fetches on a worker
	 * thread. updateResults is posted back only after refrescarContenidos returns.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			// Always runs on the main thread, because refrescarPantalla is only ever posted to
			// aHandler. The views switch before the worker starts, so the user never sees a stale
			// list during the download.
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();

			Thread threadIncidencias = new Thread(new Runnable() {
				public void run() {
					// Blocks only this worker thread. finalActualizacion later reads
					// codErrorRefrescarDatos to decide whether to show the error toast.
					refrescarContenidos("INCIDENCIAS_TRAFICO");
					aHandler.post(updateResults);
				}
			});
			threadIncidencias.start();

		}
	};

	/**
	 * Restores visibility and reports errors before the XML is read again into a new adapter.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			// The views are restored first and the file is read afterwards. After a failed
			// download, the list is rebuilt from whatever file is still on disk.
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
		// The specific template is the empty layout, so the real content is inflated here into the
		// base container.
		inflater.inflate(getResources().getLayout(R.layout.incidencias_trafico_lista), llPrincipal);

		// The update-date header and the "updating" content are inflated into their own containers
		// of the base layout, so txt_fecha_actualizacion and viewProgreso can be found just below.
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

		// Set here so the stored date shows before any refresh ends.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("INCIDENCIAS_TRAFICO"));

		// The base ScrollView is hidden, so only llPrincipal, which now holds the incident list,
		// is on screen.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		// Must be found here, in onCreate, because onStart uses listView right away on both of its
		// branches.
		listView = (ListView) findViewById(R.id.lv_incidencias_trafico);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INCIDENCIAS DE TRÁFICO");

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Checked on every start, so returning to the screen can trigger a download. Otherwise the
		// stored file is listed directly.
		if (tieneQueActualizarContenidos()) {
			// Posting queues the work on the main thread, so the switch to the progress view
			// happens after onStart returns rather than inside it.
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			generarListaRegistros();
		}
	}

	/**
	 * Builds a new adapter on every call instead of changing the old one, so rows from a previous
	 * file never linger.
	 */
	private void generarListaRegistros() {

		// Updated here as well, because this also runs right after a refresh.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("INCIDENCIAS_TRAFICO"));
		
		ArrayList<IncidenciasTraficoVO> aRegistros = getListaRegistros();

		IncidenciasTraficoAdapter adapter = new IncidenciasTraficoAdapter(this, R.layout.incidencias_trafico_lista_linea, aRegistros);
		// When the layout lacks the list, the adapter is built but not attached.
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Loads the configuration first when no latest id is known yet. Any difference between the
	 * stored and the available largest id forces a refresh.
	 */
	protected boolean tieneQueActualizarContenidos() {

		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}

		// A missing or non-numeric incidenciasTrafico.max gives -1. That forces a refresh unless
		// the available id is also -1. For example, a stored 9 against an available 9 returns
		// false, so no download happens.
		long idMaxRegistro = UtilNumeros.strToLongDef(getParametroConfiguracion("incidenciasTrafico.max"), -1);

		return idMaxRegistro != idMaxIncidenciaTraficoDisponible;
	}	
	/**
	 * Runs on the main thread through updateResults. The list is shown again even after an error,
	 * which is reported only by a long toast.
	 */
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(IncidenciasTraficoLista.this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}

		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing to bind here. The views live in the layouts inflated in onCreate, not in the empty
	 * specific template.
	 */
	@Override
	protected void bindPlantillaEspecifica() {
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}

	@Override
	protected void onClickEspecifico(View view) {
		// Only the header refresh button is handled. Any other view id leaves the click without
		// effect here.
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			// When offline, the user is warned and no confirmation dialog appears.
			if (!isOnline()) {
				avisarOffLine();	
			} else {
				// The confirmation has just a title and two buttons. Choosing SI starts the
				// refresh, and NO only closes the dialog.
				Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")

				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The thread does nothing but post refrescarPantalla to aHandler. The view
						// work therefore still runs on the main thread, queued behind the click
						// handling.
						Thread threadRefrescarPantalla = new Thread(new Runnable() {
							public void run() {
								aHandler.post(refrescarPantalla);
							}
						});
						threadRefrescarPantalla.start();

					}
				})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					// AlertDialog dismisses itself on a button press, so this empty handler is
					// enough to cancel.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				dialog.show();
			}
		}
	}

	/**
	 * Any parse or IO failure ends in an empty or partial list rather than an exception.
	 */
	private ArrayList<IncidenciasTraficoVO> getListaRegistros() {
		
		ArrayList<IncidenciasTraficoVO> aRegistros = new ArrayList<IncidenciasTraficoVO>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// External entities are switched off when the parser allows it. A parser that
				// rejects these features still parses with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// el parser no admite estas opciones
			}
			DocumentBuilder builder;


			builder = factory.newDocumentBuilder();
			// The name is appended straight to the files path returned by
			// getPathFicherosAplicacion.
			String pathXML = getPathFicherosAplicacion() + "IncidenciasTrafico.xml";
			Document dom = builder.parse(new File(pathXML));
			// getElementsByTagName finds incidencia elements at any depth under the root, in
			// document order. Rows therefore follow the file order.
			NodeList items = dom.getDocumentElement().getElementsByTagName("incidencia");

			// Retrieve information
			for(int iNoticia=0; iNoticia < items.getLength();iNoticia++) { 
				Node item = items.item(iNoticia); 
				// The map is keyed by child element name. A child that is absent gives null for
				// its key below.
				HashMap<String,String> propiedades = getPropiedadesNodoXML(item);
				// A missing or non-numeric id gives -1, and that node is dropped. An id of "7"
				// keeps the entry as 7.
				long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);
				if (id > -1) {
					IncidenciasTraficoVO registro = new IncidenciasTraficoVO();
					registro.id = id;
					// lugar, clase, asunto and both dates may end up null when their element is
					// absent. Only metrosReserva is turned into an empty string here.
					registro.lugar = propiedades.get("lugar");
					registro.clase = propiedades.get("clase");
					registro.asunto = propiedades.get("asunto");
					// Las fechas llegan como AAAAMMDD
					registro.fechaIni = propiedades.get("fecha_ini");
					registro.fechaFin = propiedades.get("fecha_fin");
					registro.metrosReserva = UtilString.noNull(propiedades.get("metros_reserva"));
					aRegistros.add(registro);
				}

			}



		} catch (Exception e) {
		}
		
		return aRegistros;
	}
}
