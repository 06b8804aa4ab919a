/*
 * Lists news items parsed from noticias.xml in the app files folder and opens NoticiasDetalle for
 * the one tapped. Parsed records are cached in the static aNoticias, shared by every instance for
 * the life of the process, and the file is read again only after that cache is cleared. onStart
 * uses the time since the last update to choose between refrescarPantalla, which downloads on a
 * worker thread and clears the cache, and mostrarDatosEspere. Both end by posting updateResults,
 * which rebuilds the adapter and restores the views on the main thread. The header button offers a
 * manual refresh after an online check and confirmation.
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
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoticiasLista extends ActivityGeneral {
	private final String TAG = NoticiasLista.class.getSimpleName();

	ImageView bbActualizar;
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;

	TextView txtFechaActualizacion;

	ListView listView;
	/**
	 * Static, so it survives closing and reopening this screen; null means the file must be parsed
	 * again.
	 */
	static ArrayList<NoticiasVO> aNoticias = null;

	final Handler aHandler = new Handler();

	final Runnable mostrarDatosEspere = new Runnable() {
		public void run() {
			// With an empty cache the button, list and progress view are hidden while the file is
			// parsed, until finalActualizacion shows them again.
			if (aNoticias == null) {
				bbActualizar.setVisibility(View.INVISIBLE);
				vProgress.setVisibility(View.GONE);
				listView.setVisibility(View.INVISIBLE);
				vGeneral.refreshDrawableState();
			}
			// The worker thread only posts updateResults, so parsing and adapter set-up still run
			// on the main thread, in a later message after this one.
			new Thread(new Runnable() {
				public void run() {
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	/*
	 * Refrescar los datos desdes la web
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();
			new Thread(new Runnable() {
				public void run() {
					refrescarContenidos("NOTICIAS");
					// Se vacía la caché para que updateResults lea el fichero descargado
					aNoticias = null;
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	final Runnable updateResults = new Runnable() {
		public void run() {
			generarListaRegistros();
			finalActualizacion();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llPrincipal;
		LinearLayout llActualizando;

		// List View
		llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
		// getIdPlantillaEspecifica supplies an empty layout, so the list, update date and progress
		// view are inflated here into containers found by id.
		inflater.inflate(getResources().getLayout(R.layout.noticias_lista), llPrincipal);

		LinearLayout llFechaActualizacion = (LinearLayout) findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);

		llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		viewPrincipal = ((ScrollView) findViewById(R.id.svPrincipal));
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);

		txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("NOTICIAS"));

		viewPrincipal.setVisibility(View.GONE);
		llPrincipal.setVisibility(View.VISIBLE);

		listView = ((ListView) findViewById(R.id.lv_noticias));

		setOpcionActivaMenuPrincipal("NOTICIAS", "ACTUALIDAD / NOTICIAS");

	}

	protected void onStart() {
		super.onStart();

		if(tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			aHandler.post(mostrarDatosEspere);
		}
	}

	private void generarListaRegistros() {

		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("NOTICIAS"));
		
		ArrayList<NoticiasVO> aRegistros = getListaRegistros();
		// A fresh adapter is built on each call, over the cached list or over the partial result
		// of a failed parse.
		NoticiasAdapter noticiasAdapter = new NoticiasAdapter(this, R.layout.noticias_lista_linea, aRegistros);

		if (listView != null) {
			listView.setAdapter(noticiasAdapter);
			// Click en elemento de la lista
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					NoticiasVO n = (NoticiasVO)listView.getItemAtPosition(position);

					Intent intent = new Intent(NoticiasLista.this, NoticiasDetalle.class);
					// These keys and types must match what NoticiasDetalle reads; id goes in as a
					// long for its getLong.
					intent.putExtra("id", n.id);
					intent.putExtra("titular", n.titular);
					intent.putExtra("resumen", n.resumen);
					intent.putExtra("fecha", n.fecha);
					intent.putExtra("texto", n.texto);

					startActivity(intent);

				}
			});
		}
	}

	protected boolean tieneQueActualizarContenidos() {
		
		boolean bActualizar = true;

		String horaString = getParametroConfiguracion("noticias.hora_actualizacion");
		
		// This also stores the parsed time in the shared field horaUltimaActualizacionNoticias. A
		// result of 0 leaves bActualizar true, so a refresh is forced.
		horaUltimaActualizacionNoticias = UtilNumeros.strToLongDef(horaString, 0);
		if (horaUltimaActualizacionNoticias != 0) {
			// Margen de tiempo que debe pasar para la actualización
			long iHMilis;
			long diff;
			// Long.parseLong throws NumberFormatException if the margen_actualizacion_minutos
			// resource is not a whole number.
			long minutosActualizacion = Long.parseLong(getResources().getString(R.string.margen_actualizacion_minutos));

			// Hora actual en milisegundos
			iHMilis = Calendar.getInstance().getTime().getTime();
			
			diff = iHMilis - horaUltimaActualizacionNoticias;
			// The margin is turned into milliseconds: with 60 minutes the limit is 3,600,000 ms,
			// so an update 30 minutes ago (diff 1,800,000) skips the refresh and one 61 minutes
			// ago does not. A saved time in the future gives a negative diff and also skips it.
			if (diff  <= (minutosActualizacion * 60 * 1000)) {
				bActualizar = false;
			}
			
		}
		
		return bActualizar;
	}

	public final void finalActualizacion() {

		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		vProgress.setVisibility(View.GONE);
		// Shown even after a failed refresh, together with the toast, so whatever was parsed stays
		// visible.
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);

	}

	protected void bindPlantillaEspecifica() {
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}

	protected void onClickEspecifico(View view) {

		if (view.getId() == R.id.imgBtnRefrescarCab) {
			if (!isOnline()) {
				avisarOffLine();
			} else {
				Dialog dialog = new AlertDialog.Builder(this).setTitle("¿Actualizar datos?")
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								new Thread(new Runnable() {
									public void run() {
										// Clearing the cache is what makes updateResults re-parse
										// the downloaded file.
										aNoticias = null;
										aHandler.post(refrescarPantalla);
									}
								}).start();
							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dialog.show();
			}

		}

	}

	/*
	 * Devuelve el listado de registros de noticias
	 */
	private ArrayList<NoticiasVO> getListaRegistros() {

		NoticiasVO registro;

		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document dom;
		NodeList items;
		Node item;
		long id;
		String pathXML;
		File fXML;

		// The file is parsed only while nothing is cached. If parsing fails part-way, whatever
		// records were added so far (possibly none) are shown but not cached, so the next start
		// reads the file again.
		if (aNoticias == null) {
			aNoticias = new ArrayList<NoticiasVO>();

			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				pathXML = getPathFicherosAplicacion() + "noticias.xml";
				fXML = new File(pathXML);
				dom = builder.parse(fXML);
				items = dom.getDocumentElement().getElementsByTagName("noticia");

				HashMap<String, String> propiedades;

				for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {

					item = items.item(iNoticia);
					propiedades = getPropiedadesNodoXML(item);
					// strToLongDef gets -1 as its default, and any record whose id comes back
					// negative is left out, so it produces no row.
					id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);

					if (id > -1) {
						// Crear un registro por cada noticia
						registro = new NoticiasVO();
						registro.id = id;
						registro.titular = propiedades.get("titular");
						registro.resumen = propiedades.get("resumen");
						// Stored as yyyyMMdd, the form NoticiasAdapter and NoticiasDetalle convert
						// back for display.
						registro.fecha = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha")), "yyyyMMdd");
						registro.texto = propiedades.get("texto");
						aNoticias.add(registro);
					}

				}
			} catch (Exception e) {
				// Lo leído se muestra, pero no queda en caché: el próximo inicio vuelve a leer el fichero.
				ArrayList<NoticiasVO> leidas = aNoticias;
				aNoticias = null;
				return leidas;
			}

		}

		return aNoticias;
	}

}
