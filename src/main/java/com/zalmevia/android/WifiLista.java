/*
 * Lists the records in the app's Wifi.xml file and opens WifiDetalle for the one tapped. onCreate
 * inflates the list, date and progress layouts into the shared template. onStart either refreshes
 * the data, when the stored wifi version differs from the latest one, or builds the list straight
 * from the file. A refresh hides the list, downloads on a background thread, then posts
 * updateResults to restore the views and rebuild the list. The static listView is shared with
 * WifiDetalle, which reads the tapped item from it by position.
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

public class WifiLista extends ActivityGeneral {

	private final String TAG = WifiLista.class.getSimpleName();
	final Handler aHandler = new Handler();

	/**
	 * Shared across instances and read by WifiDetalle; onStart, the item click and onDestroy keep
	 * it pointing at the list of the screen in use.
	 */
	static ListView listView;

	String callejero;

	ScrollView viewPrincipal;

	View vGeneral;

	View vProgress;

	ImageView bbActualizar;
	TextView txtFechaActualizacion;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();

		// The wifi layout goes into the template's llPrincipal, as getIdPlantillaEspecifica only
		// returns an empty layout.
		LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.wifi_lista),
				llPrincipal);

		LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
		inflater.inflate(
				getResources().getLayout(R.layout.fecha_actualizacion),
				llFechaActualizacion);

		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(
				getResources().getLayout(R.layout.actualizando_datos),
				llActualizando);

		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);

		txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);
		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		txtFechaActualizacion.setText("Actualizado: "
				+ getFechaActualizacionContenidoString("WIFI"));

		// The template's scroll view is hidden so the list area fills the screen instead.
		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_wifi);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "WIFI");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// La lista estática vuelve a ser la de esta pantalla cuando pasa al frente
		listView = (ListView) findViewById(R.id.lv_wifi);

		// A refresh is posted rather than run inline, so it starts after onStart returns on the
		// main thread.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bbActualizar.setVisibility(View.VISIBLE);
			generarListaRegistros();
		}

	}

	/**
	 * Called on both paths, the cached one in onStart and the one after a refresh. It updates the
	 * date label, rereads Wifi.xml, and replaces the adapter and click listener each time.
	 */
	private void generarListaRegistros() {
		txtFechaActualizacion.setText("Actualizado: "
				+ getFechaActualizacionContenidoString("WIFI"));
		ArrayList<WifiVO> aRegistros = getListaRegistros();
		WifiAdapter adapter = new WifiAdapter(this, R.layout.wifi_lista_linea,
				aRegistros);
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					// El detalle lee la lista estática: ha de ser la pulsada, no otra igual abierta después
					listView = (ListView) a;
					Intent intent = new Intent(WifiLista.this,
							WifiDetalle.class);
					// Only the position is passed; WifiDetalle resolves it against listView, so
					// adapter order equals the order of valid records in Wifi.xml.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Compares the stored wifi version with the latest available one. Any difference, including a
	 * change to an older version, means a refresh.
	 */
	protected boolean tieneQueActualizarContenidos() {
		// Si la versión de wifi almacenada es distinta a la última versión
		// disponible hay que actualizar los contenidos
		if ("".equals(ultimaVersionDisponible)) {
			// When the latest version is still unknown, configuration is refreshed first so
			// ultimaVersionWifiDisponible is filled before the comparison. This call runs on
			// whichever thread calls this method.
			refrescarContenidos("CONFIGURACION");
		}
		wifiVersion = getParametroConfiguracion("wifi");
		if (!wifiVersion.equals(ultimaVersionWifiDisponible)) {
			return true;
		}

		return false;
	}

	/**
	 * Runs on the main thread. It swaps the list for the progress panel and hides the refresh
	 * button so no second refresh can be started until finalActualizacion shows it again.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {

			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);

			vGeneral.refreshDrawableState();

			// The download runs off the main thread; updateResults is posted back through aHandler
			// once refrescarContenidos returns.
			Thread aThread = new Thread(new Runnable() {
				public void run() {
					refrescarContenidos("WIFI");
					aHandler.post(updateResults);
				}
			});
			aThread.start();
		}
	};

	/**
	 * finalActualizacion runs first so the views are restored even if reading the list later finds
	 * nothing.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			generarListaRegistros();
		}
	};

	public final void finalActualizacion() {
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG)
					.show();
		}

		// These visibility changes undo the ones made in refrescarPantalla, whether the refresh
		// succeeded or not.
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
		// Offline taps only show the notice; online ones ask first and post refrescarPantalla on a
		// confirmed answer.
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			if (!isOnline()) {
				avisarOffLine();
			} else {
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("¿Actualizar datos?")
						.setPositiveButton("SI",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Thread aThread = new Thread(
												new Runnable() {
													public void run() {
														aHandler
																.post(refrescarPantalla);
													}
												});
										aThread.start();
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();
			}
		}
	}

	/**
	 * Parses Wifi.xml from the application files path into WifiVO objects, one per wifi element,
	 * with each element's properties taken by getPropiedadesNodoXML.
	 */
	private ArrayList<WifiVO> getListaRegistros() {
		ArrayList<WifiVO> aRegistros = new ArrayList<WifiVO>();

		try {
			// Elemento raíz del archivo XML
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			String pathXML = getPathFicherosAplicacion()
					+ "Wifi.xml";

			Document dom = builder.parse(new File(pathXML));
			Element root = dom.getDocumentElement();

			// Localizamos los registros
			NodeList items = root.getElementsByTagName("wifi");

			// Recorrer todos los registros
			for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
				Node item = items.item(iNoticia);

				HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

				// An id that is missing or not a number falls back to -1 and the record is
				// skipped. For example, "abc" gives -1 and is dropped, while "0" is kept.
				long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1L);
				if (id > -1L) {
					WifiVO registro = new WifiVO();

					registro.id = id;
					registro.nombre = propiedades.get("nombre");
					registro.direccion = propiedades.get("direccion");
					registro.telefono = propiedades.get("telefono");
					registro.email1 = propiedades.get("email1");
					registro.email2 = propiedades.get("email2");
					registro.horario = propiedades.get("horario");
					registro.callejero = propiedades.get("callejero");

					aRegistros.add(registro);
				}
			}

		} catch (Exception e) {
		}

		// Any read or parse failure goes to the empty catch, so the result holds only the records
		// added before it, and is empty when Wifi.xml is missing.
		return aRegistros;
	}

	/**
	 * Suelta la lista estática si es la de esta pantalla, para no retener la pantalla destruida.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only when it is this screen's own list, so another screen's list, set
		// by a later onStart or click, is left alone.
		if (listView == findViewById(R.id.lv_wifi)) {
			listView = null;
		}
	}
}
