/*
 * Shows one centre's description, hours, prices, image, map link and accessibility and audio-guide
 * flags, read from a locally stored PuertoCulturas.xml. onStart compares the stored content
 * version with the latest available one. When they differ it posts refrescarPantalla, which
 * downloads on a worker thread and then shows the result through updateResults; otherwise it calls
 * mostrarDatosCentro directly. Parsed records live in the static hmRegistros map, which every
 * instance shares and which is set to null to force a re-parse. The refresh button takes the same
 * path after a confirmation dialog.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PuertoCulturasDetalle extends ActivityGeneral {
	private final String TAG = PuertoCulturasDetalle.class.getSimpleName();

	/**
	 * Records keyed by the decimal text of their id; null means the XML is parsed again on the
	 * next display.
	 */
	static HashMap<String, PuertoCulturasCentrosVO> hmRegistros = null;
	/**
	 * Record currently shown; the map click handler reads its callejero.
	 */
	PuertoCulturasCentrosVO r;

	View vProgress;
	View vGeneral;
	TextView txtTitular;
	TextView txtCentro;
	WebView txtTexto;
	WebView txtTextoHorarios;
	WebView txtTextoTarifas;
	ImageView image;
	View llVerMapa;
	TextView txtVerMapa;
	ImageView imageVerMapa;
	ImageView bbActualizar;

	View llDatos;
	int centro;
	ScrollView viewPrincipal;

	/**
	 * Created during activity construction, so it is tied to the main thread's looper and
	 * runnables posted from worker threads run where views may be touched.
	 */
	final Handler aHandler = new Handler();

	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			bbActualizar.setVisibility(View.INVISIBLE);
			vProgress.setVisibility(View.VISIBLE);
			llDatos.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();

			// Clearing the cache before the download makes updateResults re-parse the new file
			// instead of showing the old records.
			hmRegistros = null;
			// La actualización se hace en otro hilo (thread).
			new Thread(new Runnable() {
				public void run() {
					aHandler.post(scrollTop);
					// refrescarContenidos borra todos los ficheros cuando ya ha leído la respuesta,
					// así que una descarga fallida los conserva
					refrescarContenidos("CENTROS_PUERTO_CULTURAS");
					// Terminar
					aHandler.post(updateResults);
				}
			}).start();
		}
	};

	final Runnable updateResults = new Runnable() {
		public void run() {
			// finalActualizacion reports any error and restores the views first;
			// mostrarDatosCentro then re-parses, because refrescarPantalla nulled the cache.
			finalActualizacion();
			mostrarDatosCentro();
			aHandler.post(scrollTop);
		}
	};

	final Runnable scrollTop = new Runnable() {
		public void run() {
			viewPrincipal.scrollTo(0, viewPrincipal.getTop());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vProgress = findViewById(R.id.viewProgreso);
		vGeneral = findViewById(R.id.viewGeneral);

		bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		llDatos = findViewById(R.id.llDatos);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the key is absent; the number stays in the title as a
			// placeholder until mostrarDatosCentro replaces it with the centre name.
			centro = extras.getInt("centro");
			txtCentro.setText(String.valueOf(centro));
		}

		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / PTO CULTURAS");

		// Incluir aviso de "Actualizando..."
		LayoutInflater inflater = getLayoutInflater();
		// The "updating" layout is inflated into the progress container once, so refrescarPantalla
		// only has to toggle that container's visibility.
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos),
				llActualizando);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			mostrarDatosCentro();
		}
	}

	/**
	 * Lee el XML de centros y muestra los campos del centro seleccionado.
	 */
	protected void mostrarDatosCentro() {
		vProgress.setVisibility(View.GONE);
		llDatos.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
		try {
			// The XML is parsed at most once until refrescarPantalla, or a failed read, resets the cache.
			if (hmRegistros == null) {
				hmRegistros = new HashMap<String, PuertoCulturasCentrosVO>();
				String pathXML = getPathFicherosAplicacion() + "PuertoCulturas.xml";
				File f = new File(pathXML);
				// A missing file leaves the empty map just created as the cache, so later calls
				// find no record and skip the file until refrescarPantalla sets the cache back to
				// null.
				if (!f.exists()) {
					llDatos.setVisibility(View.GONE);
					avisarOffLine();
					return;
				} else {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new File(pathXML));

					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("centro");
					for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
						Node item = items.item(iNoticia);
						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						// Each centro element below the root becomes one record keyed by
						// String.valueOf(id): id "21" gives key "21", which matches centro 21
						// below. A repeated id replaces the earlier record, and an id that does
						// not parse is stored under the fallback -1.
						long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1);
						PuertoCulturasCentrosVO r = new PuertoCulturasCentrosVO();
						r.id = id;
						// A centre without nombre throws here, and the catch then resets the
						// cache.
						r.centro = propiedades.get("nombre").toUpperCase();
						r.descripcion = propiedades.get("descripcion");
						r.horario = propiedades.get("horario");
						r.tarifas = propiedades.get("tarifas");
						r.callejero = propiedades.get("callejero");
						r.accesible = propiedades.get("accesible");
						r.audioguia = propiedades.get("audioguia");
						hmRegistros.put(String.valueOf(id), r);
					}
				}
			}

			// When no record has this key the views keep their earlier contents, so the title
			// still shows the number set in onCreate.
			r = hmRegistros.get(String.valueOf(centro));
			if (r != null) {
				setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / PTO CULTURAS / " + r.centro.toUpperCase());
				txtCentro.setText(r.centro.toUpperCase());
				txtTexto.loadDataWithBaseURL("", r.descripcion, "", "UTF-8", "");
				txtTextoHorarios.loadDataWithBaseURL("", r.horario, "", "UTF-8", "");
				txtTextoTarifas.loadDataWithBaseURL("", r.tarifas, "", "UTF-8", "");
				

				if (ConfiguracionVO.mostrarImagenes) {
					// Cargo la imagen si existe.
					String pathImagen = getPathFicherosAplicacion() + "PuertoCulturas/" + centro;
					File fichero = new File(pathImagen);
					if (fichero.exists()) {
						image.setImageBitmap(BitmapFactory.decodeFile(pathImagen));
					}
				}
				// The map link opens callejero as a URI, so the link is only made clickable when
				// callejero is present and non-empty.
				if (r.callejero != null && !"".equals(r.callejero)) {
					imageVerMapa.setOnClickListener(this);
					txtVerMapa.setOnClickListener(this);
					UtilView.subrayarTexto(txtVerMapa);
				} else {
					llVerMapa.setVisibility(View.GONE);
				}
				// Each flag row is visible only for the exact value "S"; null or any other text
				// hides it.
				UtilView.cambiarVisibilidadView(findViewById(R.id.llAccesible), "S".equals(r.accesible)?View.VISIBLE:View.GONE);
				UtilView.cambiarVisibilidadView(findViewById(R.id.llAudioguia), "S".equals(r.audioguia)?View.VISIBLE:View.GONE);
			}
		} catch (Exception e) {
			// Lo leído no queda en caché: la próxima vez se vuelve a leer el fichero.
			hmRegistros = null;
		}
	}

	public final void finalActualizacion() {
		// Shows the error toast when codErrorRefrescarDatos holds the "ERROR" constant, then
		// restores the views that refrescarPantalla hid.
		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		vProgress.setVisibility(View.GONE);
		llDatos.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}

	/*
	 * Actualizacion de contenidos.
	 */
	protected boolean tieneQueActualizarContenidos() {
		// When ultimaVersionDisponible is empty, the configuration is fetched first so the
		// comparison has a value. The result is true whenever the stored cpc_version differs from
		// the latest one; for example, "3" against "4" forces a refresh.
		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		puertoCulturasVersion = getParametroConfiguracion("cpc_version");

		return !puertoCulturasVersion
				.equals(ultimaVersionPuertoCulturasDisponible);
	}

	@Override
	protected void bindPlantillaEspecifica() {
		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		txtTitular = (TextView) findViewById(R.id.txt_titular);
		txtCentro = (TextView) findViewById(R.id.txt_det_centro);
		txtTexto = (WebView) findViewById(R.id.texto);
		txtTextoHorarios = (WebView) findViewById(R.id.texto_horarios);
		txtTextoTarifas = (WebView) findViewById(R.id.texto_tarifas);
		image = (ImageView) findViewById(R.id.imagen);
		llVerMapa = findViewById(R.id.ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.mapa_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.puerto_culturas_detalle;
	}

	@Override
	protected void onClickEspecifico(View view) {
		if (view.getId() == R.id.imgBtnRefrescarCab) {
			// When offline the user is warned and no dialog appears.
			if (!isOnline()) {
				avisarOffLine();
				return;
			}

			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("¿Actualizar datos?")
					.setPositiveButton("SI", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The worker thread only posts refrescarPantalla back to the handler,
							// so the view changes and the download thread are started from the
							// handler's thread.
							new Thread(new Runnable() {
								public void run() {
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
		} else if (view.getId() == R.id.mapa_imagen
				|| view.getId() == R.id.mapa_texto) {
			// Reached only when callejero is non-empty, because mostrarDatosCentro sets these
			// listeners only then; the value is opened as a URI by whichever app handles
			// ACTION_VIEW for it.
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(r.callejero));
			startActivity(i);
		}
	}
}
