/*
 * Shows the activities of one category, read from a local XML file named after that category, and
 * refreshes that file in the background when the stored maximum id differs from the one available.
 * onCreate inflates the list, date and progress layouts. onStart then builds the list either
 * directly or after a refresh. A refresh runs in this order: refrescarPantalla shows the progress
 * view, a worker thread runs refrescarContenidos, and updateResults is posted back through
 * aHandler to restore the views and rebuild the list. The static listView is shared beyond this
 * instance, and it is repointed or cleared as screens come to the front or are destroyed.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TurismoQueTeApeteceLista extends ActivityGeneral {

	private final String TAG = TurismoQueTeApeteceLista.class.getSimpleName();
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;
	/**
	 * Static, so it outlives this instance; onStart and item clicks repoint it at this screen, and
	 * onDestroy clears it only while it still points here.
	 */
	static ListView listView;
	TextView txtFechaActualizacion;
	ImageView bbActualizar;
	/**
	 * Created with the activity on the main thread, so updateResults, when posted from the worker
	 * thread, runs where views may be changed.
	 */
	final Handler aHandler = new Handler();
	String categoria;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// categoria chooses the XML file read in getListaRegistros, fills the breadcrumb text
			// and is forwarded to the detail screen.
			this.categoria = extras.getString("categoria");
		}

		LayoutInflater inflater = getLayoutInflater();

		LinearLayout llPrincipal = (LinearLayout) this
				.findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.turismo_que_apetece_lista), llPrincipal);

		LinearLayout llFechaActualizacion = (LinearLayout) this
				.findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion),
				llFechaActualizacion);

		LinearLayout llActualizando = (LinearLayout) this
				.findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos),
				llActualizando);

		viewPrincipal = (ScrollView) this.findViewById(R.id.svPrincipal);
		vGeneral = this.findViewById(R.id.viewGeneral);
		vProgress = this.findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView) this
				.findViewById(R.id.txt_fecha_actualizacion);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("QUE_APETECE"));
		// The list layout was inflated into llPrincipal, so the scroll view is hidden and only
		// that layout shows.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		listView = (ListView) this.findViewById(R.id.lv_que_apetece);

		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / QUE TE APETECE / "
				+ this.categoria.toUpperCase());
	}
	@Override
	protected void onStart() {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_que_apetece);

		// A refresh is posted rather than run inline, so the progress view appears once onStart
		// has returned.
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
		txtFechaActualizacion.setText("Actualizado: "+getFechaActualizacionContenidoString("QUE_APETECE"));

		ArrayList<TurismoQueTeApeteceVO> aRegistros = this.getListaRegistros();

		TurismoQueTeApeteceAdapter adapter = new TurismoQueTeApeteceAdapter(
				this, R.layout.turismo_que_apetece_lista_linea, aRegistros);

		if (listView != null) {
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) parent;
					Intent intentRegistro = new Intent(
							TurismoQueTeApeteceLista.this,
							TurismoQueTeApeteceDetalle.class);
					intentRegistro.putExtra("position", position);
					intentRegistro.putExtra("categoria", categoria);
					startActivity(intentRegistro);
				}
			});
		}
	}

	/**
	 * Any difference between the stored id and the available id counts as an update, in either
	 * direction. For example, a stored "17" against an available 18 gives true, and so does a
	 * missing parameter, which parses to -1. If no version is known yet, the configuration is
	 * refreshed first on the calling thread.
	 */
	protected boolean tieneQueActualizarContenidos() {
		boolean hayActualizacion = false;

		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}

		// Si el id en el server es distinto al local
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("queApetece.max"), -1);

		if (idMaxRegistroBBDD == idMaxQueTeApeteceDisponible) {
			hayActualizacion = false;
		} else {
			hayActualizacion = true;
		}

		return hayActualizacion;
	}

	/**
	 * Runs on the main thread, since it is only ever posted to aHandler, and then hands the
	 * download to a new thread.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			generarPantallaProgreso();

			// Se actualizan los contenidos
			new Thread(new Runnable() {
				// The download runs off the main thread; refrescarContenidos deletes the old photos
				// once it has read the new data. Views are touched again only through updateResults,
				// posted back to aHandler.
				public void run() {
					refrescarContenidos("QUE_APETECE");
					aHandler.post(updateResults);
				}
			}).start();

		}
	};

	/**
	 * Posted by the worker only after refrescarContenidos returns, so the list is rebuilt from the
	 * freshly written XML.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};

	
	/**
	 * Hides the refresh button and the list while the progress view is visible; finalActualizacion
	 * shows them again.
	 */
	private void generarPantallaProgreso(){
		bbActualizar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		vProgress.setVisibility(View.VISIBLE);

		vGeneral.refreshDrawableState();
	}
	
	/**
	 * The list and the button are restored whatever the outcome; an error only adds a toast
	 * beforehand.
	 */
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(TurismoQueTeApeteceLista.this,
					R.string.error_actualizacion, Toast.LENGTH_LONG).show();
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
		// The content is inflated by hand in onCreate, so bindPlantillaEspecifica has nothing to
		// bind.
		return R.layout.vacio;
	}


	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			if (!isOnline()) {
				avisarOffLine();
			} else {
				Dialog dialogoSINO = new AlertDialog.Builder(this).setTitle(
						"¿Actualizar datos?").setPositiveButton("SI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The thread only posts refrescarPantalla back to aHandler, so a
								// confirmed refresh follows the same path as one started from
								// onStart.
								new Thread(new Runnable() {
								    public void run() {
										aHandler.post(refrescarPantalla);
								    }
								}).start();
								
							}
						}).setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

				dialogoSINO.show();
			}
		}
	}
	
	
	private ArrayList<TurismoQueTeApeteceVO> getListaRegistros() {
		ArrayList<TurismoQueTeApeteceVO> aRegistros = new ArrayList<TurismoQueTeApeteceVO>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			String cat = categoria;
			// Categories with spaces or accents are mapped to file-name fragments, and any other
			// category is used as is. For example, "Piragüismo" reads QueTeApetecePiraguismo.xml
			// from the application files path.
			if("Puerto Deportivo".equals(cat)){
				cat = "Puerto";
			}else if("Piragüismo".equals(cat)){
				cat = "Piraguismo";
			}else if("Chárter Náutico".equals(cat)){
				cat = "CharterNautico";
			}else if("Deportes Motor".equals(cat)){
				cat = "DeportesMotor";
			}

			String pathXML = getPathFicherosAplicacion()+"QueTeApetece"+cat+".xml";
			
			Document dom = db.parse(new File(pathXML));
			Element raiz = dom.getDocumentElement();
			// Collects every "actividad" element under the root, at any depth, in document order.
			NodeList items = raiz.getElementsByTagName("actividad");

			for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
				Node item = items.item(iNoticia);

				HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

				long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);
				// Entries whose id is missing or not a number get -1 and are skipped.
				if (id > -1) {
					TurismoQueTeApeteceVO registro = new TurismoQueTeApeteceVO();

					registro.id = id;
					registro.nombre = propiedades.get("nombre");
					registro.categoria = propiedades.get("categoria");
					registro.direccion = propiedades.get("direccion");
					registro.telefono = propiedades.get("telefono");
					registro.movil = propiedades.get("movil");
					registro.fax = propiedades.get("fax");
					registro.email = propiedades.get("email");
					registro.web = propiedades.get("web");
					registro.descripcion = propiedades.get("descripcion");

					aRegistros.add(registro);
				}
			}
		} catch (Exception e) {
		}
		return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView == findViewById(R.id.lv_que_apetece)) {
			listView = null;
		}
	}
}
