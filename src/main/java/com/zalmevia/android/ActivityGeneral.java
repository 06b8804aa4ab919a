/*
 * Base activity for the app's screens and the engine that refreshes their cached data. On creation
 * it loads a properties file from an app folder on external storage, inflates the screen's own
 * template into the shared layout, wires the six general menu buttons, and adds itself to a static
 * list so cerrarTodasActivities can finish every screen. refrescarContenidos downloads one XML
 * feed per content type, checks that it parses, overwrites the local copy, and fetches photos into
 * per-type folders. It also records max ids, versions and update times through
 * setParametroConfiguracion. The configuration feed fills the static "Disponible" fields, and
 * other content blocks fetch it again recursively when a value they need is still empty.
 */
package com.zalmevia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ActivityGeneral extends Activity implements View.OnClickListener{

	public static final boolean LOG_ENABLED = false;

	static final String TAG = ActivityGeneral.class.getSimpleName();

	/**
	 * Appended to the external storage root and ending in a separator, so file and folder names
	 * can be concatenated directly, as in root + "/APP_MUNICIPAL/" + "noticias.xml".
	 */
	protected static final String PATH_CARPETA_FICHEROS_APLICACION = "/APP_MUNICIPAL/";
	/**
	 * Read into config by onCreate and rewritten in full by every setParametroConfiguracion call.
	 */
	protected static final String FICHERO_PROPERTIES = "config.properties";

	/**
	 * Charset name that getValorElementoXML and getPropiedadesNodoXML pass to
	 * EncodingUtils.getString when they rebuild element text.
	 */
	protected static final String ENCODING_XML = "UTF-8";

	protected static final String URL_CONSULTA_COLEGIO_ELECTORAL = "http://portal.municipio.example/portalwap/servicios/iphone_colegioelectoral.asp";
	protected static final String URL_VOLANTE_EMPADRONAMIENTO = "http://portal.municipio.example/portalwap/servicios/iphone_volanteempadronamiento.asp";
	/**
	 * The only one of these addresses used in this class: onClick hands it to an ACTION_VIEW
	 * intent for the tramites button.
	 */
	protected static final String URL_SERVICIOS_ONLINE = "http://portal.municipio.example/versionmovil/servicios_online.asp";
	protected static final String URL_AGENDA = "http://portal.municipio.example/versionmovil/agenda_menu.asp";
	protected static final String URL_EL_TIEMPO = "http://portal.municipio.example/portalwap/servicios/getTiempoCT.asp";

	/**
	 * Starting value for the "available" ids and sums below. refrescarContenidos(TC_CONFIGURACION)
	 * overwrites them with the server's numbers. The field is public and not final, so any code
	 * can change the starting value.
	 */
	public static long ID_MAX_DISPONIBLE = 999999999;
	/**
	 * Text of the element ultima_version_android from the configuration feed; empty until the
	 * first configuration refresh in this process.
	 */
	protected static String ultimaVersionDisponible = "";
	/**
	 * Epoch milliseconds of the last completed news refresh, also persisted under
	 * "noticias.hora_actualizacion".
	 */
	protected static long horaUltimaActualizacionNoticias = 0;

	/**
	 * Each "Disponible" field is static and so shared by every screen in the process. Only the
	 * TC_CONFIGURACION block writes most of them, and a few feed blocks read them back or
	 * overwrite them with values from their own feeds.
	 */
	protected static long idMaxDondeComerDisponible = ID_MAX_DISPONIBLE;
	protected static long idMaxDondeDormirDisponible = ID_MAX_DISPONIBLE;
	/**
	 * Copied from ultimaCTTemporadaDisponible after a CT_TEMPORADA refresh and persisted as
	 * "ct_temporada"; ctTemporadaPeriodo follows the same path with the period text.
	 */
	protected static String ctTemporadaNombre = "";
	protected static String ctTemporadaPeriodo = "";
	/**
	 * An empty value here makes the CT_TEMPORADA block fetch the configuration before it copies
	 * the season name.
	 */
	protected static String ultimaCTTemporadaDisponible = "";
	protected static String ultimaCTTemporadaPeriodoDisponible = "";
	protected static long idMaxCTTemporadaDisponible = ID_MAX_DISPONIBLE;
	protected static long idMaxQueTeApeteceDisponible = ID_MAX_DISPONIBLE;
	/**
	 * Starts as the decimal text of ID_MAX_DISPONIBLE rather than "", so the rutas block only
	 * refetches configuration after a configuration read has set it to an empty string.
	 */
	protected static String ultimaVersionRutasTuristicasDisponible = String.valueOf(ID_MAX_DISPONIBLE);
	protected static String rutasTuristicasVersion = "";
	protected static long idMaxCursosDisponible = ID_MAX_DISPONIBLE;
	/**
	 * Filled from the configuration element sum_id_motivos_volante_empadronamiento, which holds a
	 * sum rather than a max. The MOTIVOS_VOLANTE block computes the local counterpart as the sum
	 * of all "codigo" values.
	 */
	protected static long idSumVolanteEmpadronamientoDisponible = ID_MAX_DISPONIBLE;
	protected static String ultimaVersionFarmaciasGuardiaDisponible = "";
	protected static String farmaciasGuardiaVersion = "";
	protected static String ultimaVersionAutobusesDisponible = "";
	protected static String autobusesVersion = "";
	protected static String ultimaVersionTelefonosInteresDisponible = "";
	protected static String ultimaVersionMercadillosDisponible = "";
	protected static String ultimaVersionCalendarioLaboralDisponible = "";
	protected static String ultimaVersionCastillosDisponible = "";
	protected static String ultimaVersionOficinasTurismoDisponible = "";
	protected static String ultimaVersionGastronomiaDisponible = "";
	
	// Variables de Información general
	protected static long idMaxIncidenciaTraficoDisponible = ID_MAX_DISPONIBLE;
	protected static String ultimaVersionPuertoCulturasDisponible = "";
	protected static String puertoCulturasVersion = "";
	protected static String ultimaVersionHorariosDisponible = "";
	protected static String horariosVersion = "";
	protected static String ultimaVersionCarteleraCineDisponible = "";
	protected static String carteleraCineVersion = "";
	protected static String ultimaVersionAparcamientosDisponible = "";
	protected static String aparcamientosVersion = "";
	protected static String ultimaVersionWifiDisponible = "";
	protected static String wifiVersion = "";
	
	//Variables de Actualidad
	protected static long idMaxTablonDisponible = ID_MAX_DISPONIBLE;

	//Variables de Playas
	protected static long idMaxPlayaDisponible = ID_MAX_DISPONIBLE;
	/**
	 * Text of playas_fecha_actualizacion from the configuration feed, kept as a string and not
	 * parsed.
	 */
	protected static String ultimaActualizacionEstadosPlayaDisponible = "";

	//Variables de errores
	protected static String codErrorRefrescarDatos = "";
	/**
	 * Both fields are cleared at the start of every refrescarContenidos call. They are set only by
	 * its catch, to "ERROR" and the exception's message, so a caller can inspect them once the
	 * call returns.
	 */
	protected static String mensajeErrorRefrescarDatos = "";

	//IDs de tipos de contenidos
	protected static final String TC_PLAYAS = "PLAYAS";
	/**
	 * These keys choose which blocks of refrescarContenidos run and which menu image
	 * setOpcionActivaMenuPrincipal swaps. They are also the suffix of the "FechaAct_" update-date
	 * keys. TC_TODO runs every feed block but never the TC_CONFIGURACION one.
	 */
	protected static final String TC_PLAYAS_ESTADO = "PLAYAS_ESTADO";
	protected static final String TC_DONDE_COMER = "DONDE_COMER";
	protected static final String TC_DONDE_DORMIR = "DONDE_DORMIR";
	protected static final String TC_CT_TEMPORADA = "CT_TEMPORADA";
	protected static final String TC_QUE_TE_APETECE = "QUE_APETECE";
	protected static final String TC_RUTAS_TURISTICAS = "RUTAS_TURISTICAS";
	protected static final String TC_CURSOS = "CURSOS";
	protected static final String TC_MOTIVOS_VOLANTE_EMPADRONAMIENTO = "MOTIVOS_VOLANTE";
	protected static final String TC_FARMACIAS_GUARDIA = "FARMACIAS_GUARDIA";
	protected static final String TC_AUTOBUSES = "AUTOBUSES";
	protected static final String TC_SORTEO_CASA_NINO = "CASA_NINO";
	protected static final String TC_TELEFONOS_INTERES = "TELEFONOS_INTERES";
	protected static final String TC_MERCADILLOS = "MERCADILLOS";
	protected static final String TC_CALENDARIO_LABORAL = "CALENDARIO_LABORAL";
	protected static final String TC_CASTILLOS_Y_FORTALEZAS = "CASTILLOS_FORTALEZAS";
	protected static final String TC_OFICINAS_TURISMO = "OFICINAS_TURISMO";
	protected static final String TC_GASTRONOMIA = "GASTRONOMIA";
	protected static final String TC_CONFIGURACION = "CONFIGURACION";
	protected static final String TC_INCIDENCIAS_TRAFICO = "INCIDENCIAS_TRAFICO";
	protected static final String TC_CENTROS_PUERTO_CULTURAS = "CENTROS_PUERTO_CULTURAS";
	protected static final String TC_HORARIOS = "HORARIOS";
	protected static final String TC_CARTELERA_CINE = "CARTELERA_CINE";
	protected static final String TC_APARCAMIENTOS = "APARCAMIENTOS";
	protected static final String TC_WIFI = "WIFI";
	protected static final String TC_TABLON = "TABLON";
	protected static final String TC_AGENDA = "AGENDA";
	protected static final String TC_ACTUALIDAD = "ACTUALIDAD";
	protected static final String TC_TURISMO = "TURISMO";
	protected static final String TC_NOTICIAS = "NOTICIAS";
	protected static final String TC_INFO_GENERAL = "INFO_GENERAL";
	protected static final String TC_TRAMITES = "TRAMITES";
	protected static final String TC_ACTUALIZAR = "ACTUALIZAR";
	protected static final String TC_TODO = "TODO";
	
	//IDs de Centros PUERTO - CULTURAS
	protected static final int CENTRO_PC_MURALLA_PUNICA = 2;
	protected static final int CENTRO_PC_FORO_ROMANO = 21;
	protected static final int CENTRO_PC_MUSEO_TEATRO_ROMANO = 1;
	protected static final int CENTRO_PC_AUGVSTEUM = 3;
	protected static final int CENTRO_PC_DECUMANO = 4;
	protected static final int CENTRO_PC_CASA_FORTUNA = 5;
	protected static final int CENTRO_PC_ASCENSOR_PANORAMICO = 6;
	protected static final int CENTRO_PC_CASTILLO_CONCEPCION = 7;
	protected static final int CENTRO_PC_MUSEO_GUERRA_CIVIL = 8;
	protected static final int CENTRO_PC_FUERTE_NAVIDAD = 9;
	protected static final int CENTRO_PC_BARCO_TURISTICO = 10;
	protected static final int CENTRO_PC_BUS_TURISTICO = 11;

	//Tipos de información sobre Centros PUERTO - CULTURAS
	protected static final String TI_CPC_CENTROS = "CENTROS";
	protected static final String TI_CPC_HORARIOS = "HORARIOS";
	protected static final String TI_CPC_TARIFAS = "TARIFAS";

	/**
	 * Per-instance copy of the properties file. Each activity loads its own in onCreate, and a
	 * write rewrites the file from the writing instance's copy, so another open screen keeps its
	 * older in-memory values.
	 */
	protected Properties config =  new Properties();

	/**
	 * Untyped list of every created instance: onCreate adds, onDestroy removes, and
	 * cerrarTodasActivities walks it to finish them all.
	 */
	protected static ArrayList alActivities = new ArrayList();

	/**
	 * The six general menu buttons, looked up in bindPlantillaGeneral from the shared layout and
	 * all routed to onClick.
	 */
	ImageView bbNoticias;
	ImageView bbTurismo;
	ImageView bbInfoGeneral;
	ImageView bbTramites;
	ImageView bbActualizar;
	ImageView bbConfiguracion;

	/**
	 * Its text is replaced by setOpcionActivaMenuPrincipal on each call.
	 */
	TextView txtMigas;

	TableRow trBotonesGenerales;

	/**
	 * Static so code without an activity instance can build paths. The result always ends with a
	 * separator, for example root + "/APP_MUNICIPAL/".
	 */
	public static String getPathFicherosAplicacion(Context c){

		return Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_CARPETA_FICHEROS_APLICACION;
	}

	/**
	 * Instance shortcut used by every path built in this class.
	 */
	protected String getPathFicherosAplicacion(){

		return getPathFicherosAplicacion(getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Leemos fichero properties
		try{
			// On a first run the file does not exist yet. The constructor then throws, and the
			// empty catch leaves config empty, so every getParametroConfiguracion returns "" until
			// something is stored.
			FileInputStream entrada = new FileInputStream(getPathFicherosAplicacion() + FICHERO_PROPERTIES);
			try{
				config.load(entrada);
			}finally{
				entrada.close();
			}

		}catch(Exception e){

		}

		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		ScrollView viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);

		// A negative id means the subclass has no template of its own, and only the shared layout
		// is shown.
		int idPlantillaEspecifica = getIdPlantillaEspecifica();

		if(idPlantillaEspecifica > -1){
			LayoutInflater inflater = getLayoutInflater();
			// With a non-null root, this inflate overload attaches the template's root view to the
			// scroll view. A ScrollView accepts a single direct child.
			inflater.inflate(getResources().getLayout(idPlantillaEspecifica), viewPrincipal);
		}

		// The general views are bound first, so bindPlantillaEspecifica can already call
		// setOpcionActivaMenuPrincipal or use the menu fields.
		bindPlantillaGeneral();
		bindPlantillaEspecifica();

		// Registered last, so an exception earlier in onCreate leaves the instance out of the
		// list.
		alActivities.add(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		//Una pantalla destruida ya no hay que cerrarla: se quita de la lista para no retenerla
		alActivities.remove(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up views from R.layout.main set in onCreate. A missing id yields null, and the
	 * setOnClickListener calls below would then throw.
	 */
	private void bindPlantillaGeneral(){

		bbNoticias = (ImageView)findViewById(R.id.imgBtnNoticias);
		bbTurismo = (ImageView)findViewById(R.id.imgBtnTurismo);
		bbInfoGeneral = (ImageView)findViewById(R.id.imgBtnInformacion);
		bbTramites = (ImageView)findViewById(R.id.imgBtnTramites);
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarContenidos);
		bbConfiguracion = (ImageView)findViewById(R.id.imgBtnConfiguracion);

		txtMigas = (TextView)findViewById(R.id.txt_migas);

		trBotonesGenerales = (TableRow)findViewById(R.id.trBotonesGenerales);

		// This activity is the single listener, so onClick must tell the buttons apart by view id.
		bbNoticias.setOnClickListener(this);
		bbTurismo.setOnClickListener(this);
		bbInfoGeneral.setOnClickListener(this);
		bbTramites.setOnClickListener(this);
		bbActualizar.setOnClickListener(this);
		bbConfiguracion.setOnClickListener(this);
	}

	/**
	 * Swaps only the matching button to its pushed image. NOTICIAS and ACTUALIDAD both mark the
	 * news button, and an unknown type changes no image but still sets the text. The fields must
	 * already be bound, which onCreate guarantees before bindPlantillaEspecifica runs.
	 */
	protected void setOpcionActivaMenuPrincipal(String tipoContenido, String migas){

		if(TC_NOTICIAS.equals(tipoContenido) || TC_ACTUALIDAD.equals(tipoContenido))
			bbNoticias.setImageResource(R.drawable.btn_noticias_push);
		else if(TC_TURISMO.equals(tipoContenido))
			bbTurismo.setImageResource(R.drawable.btn_turismo_push);
		else if(TC_INFO_GENERAL.equals(tipoContenido))
			bbInfoGeneral.setImageResource(R.drawable.btn_info_push);
		else if(TC_TRAMITES.equals(tipoContenido))
			bbTramites.setImageResource(R.drawable.btn_tramites_push);
		else if(TC_ACTUALIZAR.equals(tipoContenido))
			bbActualizar.setImageResource(R.drawable.btn_actualizar_push);
		else if(TC_CONFIGURACION.equals(tipoContenido))
			bbConfiguracion.setImageResource(R.drawable.btn_configuracion_push);
		
		txtMigas.setText(migas);
	}
	
	/**
	 * Returns a layout resource id to inflate into the scroll view, or a negative value for none;
	 * called once from onCreate before any binding.
	 */
	protected abstract int getIdPlantillaEspecifica();

	/**
	 * Called after the shared views are bound and the template is in the view tree, so
	 * findViewById can reach the template's views.
	 */
	protected abstract void bindPlantillaEspecifica();
	
	/**
	 * Opens the screen for a pressed general button. Every other id falls through to
	 * onClickEspecifico only.
	 */
	public void onClick(View view) {

		if (view.getId() == R.id.imgBtnNoticias)
        {
            Intent intent = new Intent(this, Actualidad.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.imgBtnTurismo)
        {
            Intent intent = new Intent(this, Turismo.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.imgBtnInformacion)
        {
            Intent intent = new Intent(this, InfoGeneral.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.imgBtnTramites)
        {
            // ACTION_VIEW with a parsed URI lets the system choose an app, usually a browser, to
            // show the online services page.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SERVICIOS_ONLINE));
        	startActivity(i);
        }
        else if (view.getId() == R.id.imgBtnRefrescarContenidos)
        {
            Intent intent = new Intent(this, Actualizar.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.imgBtnConfiguracion)
        {
            Intent intent = new Intent(this, ConfiguracionForm.class);
            startActivity(intent);
        }
		
		// Runs for every click, including those already handled above, so subclass code sees
		// general-button ids too.
		onClickEspecifico(view);
	}

	/**
	 * Receives every click delivered to this activity, after the general handling in onClick.
	 */
	protected abstract void onClickEspecifico(View view);

	/**
	 * Downloads fileUrl to nombreGuardar only when ConfiguracionVO.mostrarImagenes is set and the
	 * file does not exist yet. An existing file is never replaced here, so refresh blocks that
	 * want new photos delete the folder first. All failures are absorbed and leave no file behind.
	 */
	public void downloadFile(String fileUrl, String nombreGuardar, boolean sobreescribir) {

		// With images disabled nothing is fetched, so a later cargarImagenLista falls back to the
		// default drawable.
		if(ConfiguracionVO.mostrarImagenes){

			File fichero = new File(nombreGuardar);

			// Presence alone decides, so a half-written file would block every later attempt; the
			// cleanup in the catch prevents that.
			if(fichero.exists() == false){

				URL myFileUrl = null;
				// If the URL is malformed, myFileUrl stays null. The openConnection call below
				// then throws, and the catch cleans up without writing anything.
				try{
					myFileUrl = new URL(fileUrl);

				}catch(Exception e){

					e.printStackTrace();
				}

				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream out = null;
				try{
					// getInputStream throws for error responses, which happens before the output
					// file is created, so an error page is not saved as the image.
					conn= (HttpURLConnection)myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();

					// Opened only after a readable response exists, so failures before this point
					// never create the file.
					out = new FileOutputStream(nombreGuardar);

					byte[] buffer = new byte[1024];
					int len;
					// read returns -1 at the end of the stream; each chunk of up to 1024 bytes is
					// written with its real length.
					while((len = is.read(buffer)) > 0){

						out.write(buffer, 0, len);
					}
					// Closed on the success path. The catch closes them again only when an
					// exception interrupted the copy.
					is.close();
					out.flush();
					out.close();

				}catch(Exception e){

					//Se cierra lo abierto y se borra el fichero a medias, que si no ya no se volvería a descargar
					try{ if(out != null) out.close(); }catch(Exception e2){}
					try{ if(is != null) is.close(); }catch(Exception e2){}
					if(conn != null) conn.disconnect();
					fichero.delete();
				}
			}
		}
	}

	/**
	 * Resolves the base folder and the base joined with nombre to canonical paths, which collapses
	 * "." and ".." and follows links. It then requires the result to lie strictly below the base.
	 * For example, "../config.properties" resolves to the app folder's file and fails. "a/../b"
	 * resolves to base/b and passes. "" or "." resolves to the base itself and fails.
	 */
	private boolean estaDentroDeCarpeta(String carpeta, String nombre){

		try{
			File base = new File(getPathFicherosAplicacion() + carpeta).getCanonicalFile();
			File destino = new File(base, nombre).getCanonicalFile();

			// The added separator stops a sibling folder that shares the prefix from matching,
			// such as NoticiasOld/x against the base Noticias.
			return destino.getPath().startsWith(base.getPath() + File.separator);

		}catch(IOException e){

			// If a canonical path can't be computed, the name is treated as outside, and the
			// caller skips that photo.
			return false;
		}
	}

	/**
	 * Long toast with the off-line string resource; must be called on the UI thread like any
	 * Toast.
	 */
	protected void avisarOffLine(){

		Toast.makeText(this, R.string.off_line, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the text of the first element named nombreItem anywhere below root, in document
	 * order. Only the element's first child node is read, so text broken by a comment or entity
	 * keeps just its first piece. No such element, an empty element or any exception gives "".
	 */
	protected String getValorElementoXML(Element root, String nombreItem){

		String valor = "";

		try{
			// getElementsByTagName searches all descendants, not only direct children, so a nested
			// element with the same name can match first.
			NodeList items = root.getElementsByTagName(nombreItem);

			if(items.getLength() > 0){

				Node item = items.item(0);
				// An element like <x/> has no child, so the result stays "".
				Node child = item.getFirstChild();

				if(child != null){

					String v = child.getNodeValue();

					if(v != null){

						// Encodes with the platform default charset and decodes the bytes as
						// UTF-8. Where the default is UTF-8, as on Android, the text comes back
						// unchanged.
						valor = EncodingUtils.getString(v.getBytes(), ENCODING_XML);
					}
				}
			}

		}catch(Exception e){

		}

		return valor + "";
	}

	/**
	 * Maps the name of each direct child of item to the text of that child's first child, "" when
	 * it has none. Text and whitespace nodes are included too, under their DOM name "#text". A
	 * repeated child name keeps the last value, and a missing name makes get return null.
	 */
	protected HashMap<String, String> getPropiedadesNodoXML(Node item){

		HashMap<String, String> hm = new HashMap<String, String>();

		// Only one level deep: for <noticia><id>7</id><foto>u</foto></noticia> the map is id=7,
		// foto=u plus any whitespace "#text" entries.
		NodeList properties = item.getChildNodes();

		for(int j = 0; j < properties.getLength(); j++){

			Node property = properties.item(j);
			String name = property.getNodeName();
			String valor = "";

			Node child = property.getFirstChild();

			if(child != null){

				String v = child.getNodeValue();

				if(v != null){

					valor = EncodingUtils.getString(v.getBytes(), ENCODING_XML);
				}
			}

			// put replaces any earlier entry with the same name, so for <a>1</a><a>2</a> the map
			// holds a=2.
			hm.put(name, valor);
		}

		return hm;
	}

	/**
	 * Fetches, validates and stores the feeds selected by tipoContenido, or all feed blocks for
	 * TC_TODO. It does nothing when offline, and errors are reported only through the two static
	 * error fields. Each block parses the response before overwriting its XML file, so a response
	 * that does not parse leaves the previous copy on disk.
	 */
	protected void refrescarContenidos(String tipoContenido){

		// Cleared first so an error left by an earlier call isn't reported for this one. A
		// recursive configuration call also clears them while the outer call is still running.
		codErrorRefrescarDatos = "";
		mensajeErrorRefrescarDatos = "";

		//Comprobamos que el directorio exista. Si no existe lo creamos
		File file = new File(getPathFicherosAplicacion());

		// mkdirs creates missing parent folders too; its result isn't checked, and later writes
		// fail into the catch if the folder still can't be made.
		if(!file.exists()){

			file.mkdirs();

			if(!file.exists()){

			}
		}

		//Si hay conexión
		if(isOnline()){

			// One try covers every block. The first exception, such as a response that isn't XML,
			// a missing element or a bad number, skips all remaining blocks of a TC_TODO run.
			// Values and files written before it stay as written.
			try{
				// Runs only when asked for explicitly: TC_TODO doesn't include it. Feed blocks
				// call it recursively when a version they need is still empty.
				if(TC_CONFIGURACION.equals(tipoContenido)){

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getConfiguracion.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					// String2InputStream turns the text back into UTF-8 bytes, matching how
					// stream2String decoded the response.
					Document dom = builder.parse(String2InputStream(respuesta));
					Element root = dom.getDocumentElement();

					ultimaVersionDisponible = getValorElementoXML(root, "ultima_version_android");
					// Long.parseLong throws on an empty or non-numeric value. That ends the whole
					// call, and the string fields assigned above keep their new values while the
					// later ones keep their old values.
					idMaxDondeComerDisponible = Long.parseLong(getValorElementoXML(root, "id_max_donde_comer"));
					idMaxDondeDormirDisponible = Long.parseLong(getValorElementoXML(root, "id_max_donde_dormir"));
					ultimaCTTemporadaDisponible = getValorElementoXML(root, "ct_en_temporada");
					ultimaCTTemporadaPeriodoDisponible = getValorElementoXML(root, "ct_en_temporada_periodo");
					idMaxCTTemporadaDisponible = Long.parseLong(getValorElementoXML(root, "ct_en_temporada_id_max"));
					idMaxQueTeApeteceDisponible = Long.parseLong(getValorElementoXML(root, "id_max_que_te_apetece"));
					ultimaVersionRutasTuristicasDisponible = getValorElementoXML(root, "version_rutas_turisticas");
					idMaxCursosDisponible = Long.parseLong(getValorElementoXML(root, "id_max_cursos"));
					idSumVolanteEmpadronamientoDisponible = Long.parseLong(getValorElementoXML(root, "sum_id_motivos_volante_empadronamiento"));
					ultimaVersionFarmaciasGuardiaDisponible = getValorElementoXML(root, "version_farmacias");
					ultimaVersionAutobusesDisponible = getValorElementoXML(root, "version_autobuses");
					ultimaVersionTelefonosInteresDisponible = getValorElementoXML(root, "version_telefonos_interes");
					ultimaVersionMercadillosDisponible = getValorElementoXML(root, "version_mercadillos");
					ultimaVersionCalendarioLaboralDisponible = getValorElementoXML(root, "fecha_max_calendario_laboral");
					ultimaVersionCastillosDisponible = getValorElementoXML(root, "version_castillos");
					ultimaVersionOficinasTurismoDisponible = getValorElementoXML(root, "version_oficinas_turismo");
					ultimaVersionGastronomiaDisponible = getValorElementoXML(root, "version_gastronomia");
					idMaxIncidenciaTraficoDisponible = Long.parseLong(getValorElementoXML(root, "id_max_incidencia_trafico"));
					ultimaVersionPuertoCulturasDisponible = getValorElementoXML(root, "version_puerto_culturas");
					ultimaVersionHorariosDisponible = getValorElementoXML(root, "version_horarios");
					ultimaVersionCarteleraCineDisponible = getValorElementoXML(root, "version_cartelera_cine");
					ultimaVersionAparcamientosDisponible = getValorElementoXML(root, "version_aparcamientos");
					ultimaVersionWifiDisponible = getValorElementoXML(root, "version_wifi");
					idMaxTablonDisponible = Long.parseLong(getValorElementoXML(root, "id_max_tablon"));
					idMaxPlayaDisponible = Long.parseLong(getValorElementoXML(root, "id_max_playas"));
					ultimaActualizacionEstadosPlayaDisponible = getValorElementoXML(root, "playas_fecha_actualizacion");
				}

				// Old photos are cleaned up using the previous noticias.xml, then the new feed is
				// fetched, saved, and its photos downloaded.
				if(TC_NOTICIAS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML
					Document dom;
					// The XML lives at the app folder root, while photos go into the Noticias
					// subfolder named by news id.
					String pathXML = getPathFicherosAplicacion() + "noticias.xml";

					//Comprobamos que exista el directorio de noticias
					file = new File(getPathFicherosAplicacion() + "Noticias");
					if(!file.exists()){
						file.mkdirs();
					}

					//Antes de descargar el nuevo fichero de noticias borramos las noticias antiguas que puedan existir y que ya no hagan falta
					file = new File(pathXML);
					// Without a previous file there is nothing to clean, and the download below
					// still runs.
					if(file.exists()){
						// Any failure in the cleanup, such as a bad margin resource, an unparsable
						// old file or a missing field, is absorbed here, so only the cleanup is
						// skipped and the download below still runs.
						try{
							//Obtenemos el margen es días anterior de noticias a partir de la fecha actual
							//que se asume que ya no pueden estar visibles desde el fichero XML
							String sMargenDias = getResources().getString(R.string.margen_dias_borrar_contenidos);
							// A non-numeric margin resource makes parseInt throw, which skips the
							// cleanup.
							int margenDias = Integer.parseInt(sMargenDias);
							Date fechaLimite = UtilFechas.sumaDias(Calendar.getInstance().getTime(), -margenDias);
							// yyyyMMdd text compares in the same order as the dates because it is
							// fixed width with the year first. A news item dated one day before
							// the limit compares as smaller and its photo is deleted.
							String sFechaLimite = UtilFechas.formatDateTime(fechaLimite , "yyyyMMdd");

							dom = builder.parse(new File(pathXML));
							Element root = dom.getDocumentElement();
							NodeList items = root.getElementsByTagName("noticia");

							for(int i=0; i < items.getLength(); i++){

								Node item = items.item(i);

								HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

								String id = propiedades.get("id");
								String urlFoto  = propiedades.get("foto");
								// The photo is deleted only when the id is non-empty, a photo URL
								// exists, the date is older than the limit, and the id resolves
								// inside the Noticias folder.
								String fecha = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha")) , "yyyyMMdd");

								//Si la fecha es anterior a la fecha límite borramos el fichero
								if(!id.equals("") && !"".equals(urlFoto) && fecha.compareTo(sFechaLimite) < 0 && estaDentroDeCarpeta("Noticias", id)){
									
									File fTemp = new File(getPathFicherosAplicacion() + "Noticias" + "/" + id);
									if(fTemp.exists()){
										try{
											fTemp.delete();
										}catch(Exception e){}
									}
								}						
							}

						}catch(Exception e){

						}
					}

					// If the request fails, getLlamadaWeb returns the error string resource
					// instead of throwing. The parse below is what stops the block when that text
					// isn't a valid document.
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getNoticias.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					// Parsed before saving, so a response that fails to parse never replaces the
					// stored noticias.xml.
					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("noticia");

					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						String id = propiedades.get("id") + "";
						String urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!"".equals(id) && !"".equals(urlFoto) && estaDentroDeCarpeta("Noticias", id)){

							// downloadFile skips files that already exist, so photos of news still
							// listed are not fetched again.
							downloadFile(urlFoto, getPathFicherosAplicacion() + "Noticias" + "/" + id, false);	
						}						
					}

					// Recorded only after the file and photos are handled, so a failure above
					// leaves the previous time in place.
					horaUltimaActualizacionNoticias = Calendar.getInstance().getTime().getTime();

					setParametroConfiguracion("noticias.hora_actualizacion", String.valueOf(horaUltimaActualizacionNoticias));

					setFechaActualizacionContenido(TC_NOTICIAS);
				}
				// Stores the feed and takes its max id from the first id_max_tablon element. There
				// is no per-item loop and no photos.
				if(TC_TABLON.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "tablon.xml";

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTablon.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("id_max_tablon");

					// If the element is missing, item(0) is null and this line throws, ending the
					// whole refresh before tablon.max is stored.
					String maxId = items.item(0).getFirstChild().getNodeValue();
					idMaxTablonDisponible = Long.parseLong(maxId);

					setParametroConfiguracion("tablon.max", maxId);

					//Guardamos fecha de actualización
					setFechaActualizacionContenido(TC_TABLON);
				}

				// The Playas folder is never wiped, so existing photo files stay and only missing
				// ones are downloaded.
				if(TC_PLAYAS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "playas.xml";

					//Comprobamos que exista el directorio de playas
					file = new File(getPathFicherosAplicacion() + "Playas");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getPlayas.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					// The saved file is replaced before id_max_playa is read, so a feed without
					// that element still overwrites playas.xml but doesn't update playas.max.
					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("id_max_playa");

					String maxId = items.item(0).getFirstChild().getNodeValue();
					idMaxPlayaDisponible = Long.parseLong(maxId);

					items = root.getElementsByTagName("playa");

					//Recorremos las playas para obtener las fotos
					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						String id = propiedades.get("id") + "";
						String urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!id.equals("") && !"".equals(urlFoto)){

							// Photo ids are string keys, so only names that stay inside the Playas
							// folder are downloaded.
							if(estaDentroDeCarpeta("Playas", id)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "Playas" + "/" + id, false);
							}
						}						
					}

					setParametroConfiguracion("playas.max", maxId);

					//Guardamos fecha de actualización
					setFechaActualizacionContenido(TC_PLAYAS);
				}

				// Also runs for TC_PLAYAS, so a beach refresh always updates the beach states as
				// well.
				if(TC_PLAYAS.equals(tipoContenido) || TC_PLAYAS_ESTADO.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "playasEstado.xml";

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getPlayasEstado.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("fecha_actualizacion");

					// An empty fecha_actualizacion element has no child and gives "". An empty
					// url_banderas element makes the next read throw instead.
					Node nFechaActualizacion = items.item(0).getFirstChild();

					String fechaActualizacion = "";

					if(nFechaActualizacion != null){

						fechaActualizacion = nFechaActualizacion.getNodeValue();
					}

					items = root.getElementsByTagName("url_banderas");

					// Only the first url_banderas element is used; it is stored unchanged under
					// "playas.url_banderas".
					String urlBanderas = items.item(0).getFirstChild().getNodeValue();

					setParametroConfiguracion("playas.fecha_actualizacion_banderas", fechaActualizacion);
					setParametroConfiguracion("playas.url_banderas", urlBanderas);

					//Guardamos fecha de actualización
					setFechaActualizacionContenido(TC_PLAYAS_ESTADO);
				}

				// Two feeds, outskirts and city, share one photo folder and one max id. The folder
				// is wiped only after the first response parses. If the second feed fails, the
				// folder holds only the first feed's photos and dondeComer.max is not stored.
				if(TC_DONDE_COMER.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long id = 0;
					// maxId starts at 0 and spans both feeds: ids 3 and 7 in the first and 5 and 9
					// in the second give 9.
					long maxId = 0;
					String urlFoto = "";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "DondeComer");
					if(!file.exists()){
						file.mkdirs();
					}

					//Donde comer - alrededores
					String pathXML = getPathFicherosAplicacion() + "dondeComerAlrededores.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoDondeComerAlrededor.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					//Obtenemos todos los <lugar>
					dom = builder.parse(String2InputStream(respuesta));
					//Leída la primera respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					// deleteDirectory also removes the folder itself, so it has to be recreated
					// before any download.
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("lugar");
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						// An id of -1, the fallback passed to strToLongDef, gets no photo and
						// can't raise maxId because maxId starts at 0.
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}

						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(id > -1 && !"".equals(urlFoto)){

							// Photo files are named by the decimal text of the numeric id, for
							// example DondeComer/7.
							downloadFile(urlFoto, getPathFicherosAplicacion() + "DondeComer" + "/" + id, false);	
						}		
					}

					//Donde comer - Ciudad
					pathXML = getPathFicherosAplicacion() + "dondeComerCiudad.xml";
					// Same steps as the outskirts feed except the folder isn't wiped again, so the
					// photos just downloaded stay.
					urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoDondeComerCiudad.asp";
					respuesta = getLlamadaWeb(urlWeb);

					//Obtenemos todos los <lugar>
					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("lugar");
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);
						
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}

						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(id > -1 && !"".equals(urlFoto)){

							downloadFile(urlFoto, getPathFicherosAplicacion() + "DondeComer" + "/" + id, false);	
						}		
					}

				
					// Stored as text only after both feeds succeeded.
					setParametroConfiguracion("dondeComer.max", String.valueOf(maxId));

					setFechaActualizacionContenido(TC_DONDE_COMER);
				}

				// Same two-feed steps as DONDE_COMER with its own folder, XML files and
				// "dondeDormir.max" key.
				if(TC_DONDE_DORMIR.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long id = 0;
					long maxId = 0;
					String urlFoto = "";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "DondeDormir");
					if(!file.exists()){
						file.mkdirs();
					}

					//Donde dormir - alrededores
					String pathXML = getPathFicherosAplicacion() + "dondeDormirAlrededores.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoDondeDormirAlrededor.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					//Obtenemos todos los <lugar>
					dom = builder.parse(String2InputStream(respuesta));
					//Leída la primera respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("lugar");
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}

						urlFoto = propiedades.get("foto");

						//Guardamos foto
						if(id > -1 && !"".equals(urlFoto)){

							downloadFile(urlFoto, getPathFicherosAplicacion() + "DondeDormir" + "/" + id, false);	
						}		
					}

					//Donde dormir - Ciudad
					pathXML = getPathFicherosAplicacion() + "dondeDormirCiudad.xml";
					urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoDondeDormirCiudad.asp";
					respuesta = getLlamadaWeb(urlWeb);

					//Obtenemos todos los <lugar>
					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("lugar");
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);
						
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}

						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(id > -1 && !"".equals(urlFoto)){

							downloadFile(urlFoto, getPathFicherosAplicacion() + "DondeDormir" + "/" + id, false);	
						}		
					}

					setParametroConfiguracion("dondeDormir.max", String.valueOf(maxId));

					setFechaActualizacionContenido(TC_DONDE_DORMIR);
				}

				// Refreshes the events feed and its photo folder, then stores the season name and
				// period. Both of those come from the configuration feed, which is fetched first
				// when the name is still empty.
				if(TC_CT_TEMPORADA.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long id = 0;
					long maxId = 0;
					String urlFoto = "";

					//CT en temporada
					String pathXML = getPathFicherosAplicacion() + "CTTemporada.xml";

					//Comprobamos que exista el directorio
					file = new File(getPathFicherosAplicacion() + "CTTemporada");
					if(!file.exists()){
						file.mkdirs();
					}

					// The DondeComer and DondeDormir folders follow the same order: fetch, parse,
					// then wipe the folder and save the file.
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getCTEnTemporada.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					//Obtenemos todos los <evento>
					dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					// The wipe happens only after the new response parsed, so a failed fetch keeps
					// the old photos.
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("evento");
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);
						
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}

						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(id > -1 && !"".equals(urlFoto)){

							downloadFile(urlFoto, getPathFicherosAplicacion() + "CTTemporada" + "/" + id, false);	
						}

					}

					// The update date is written before the max id, so a failure in between would
					// leave a new date with the old max.
					setFechaActualizacionContenido(TC_CT_TEMPORADA);

					setParametroConfiguracion("ct_temporada.max", String.valueOf(maxId));

					//Nombre temporada
					if("".equals(ultimaCTTemporadaDisponible)){

						// The recursive call clears the error fields. A failure in it is recorded
						// there and absorbed, so this block continues and copies whatever season
						// values are present, possibly still empty.
						refrescarContenidos(TC_CONFIGURACION);
					}

					// Copied after the possible configuration fetch, so the stored season name
					// matches the latest configuration read.
					ctTemporadaNombre = ultimaCTTemporadaDisponible;
					ctTemporadaPeriodo = ultimaCTTemporadaPeriodoDisponible;

					setParametroConfiguracion("ct_temporada", ctTemporadaNombre);
					setParametroConfiguracion("ct_temporada_periodo", ctTemporadaPeriodo);
				}

				// Fetches one feed per category and saves each to its own file at the app folder
				// root. All activity photos go into one QueTeApetece folder, and a single max id
				// spans all categories.
				if(TC_QUE_TE_APETECE.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long id = 0;
					long maxId = 0;
					String urlFoto = "";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "QueTeApetece");
					if(!file.exists()){
						file.mkdirs();
					}

					// Each name builds both the file and the service name. "Golf" gives
					// QueTeApeteceGolf.xml and getTurismoQueTeApeteceGolf.asp.
					String[] categorias = {"Buceo", "Golf", "Hidroterapia", "Hipica", "Puerto", "Tenis", "Vela", "Piraguismo", "CharterNautico", "DeportesMotor", "Multiaventura"};
					String pathXML = "";
					String urlWeb = "";
					long totalActividades = 0;

					for(int i=0; i < categorias.length; i++){

						totalActividades++;

						pathXML = getPathFicherosAplicacion() + "QueTeApetece" + categorias[i] + ".xml";
						urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoQueTeApetece" + categorias[i] + ".asp";
						String respuesta = getLlamadaWeb(urlWeb);

						dom = builder.parse(String2InputStream(respuesta));
						//Leída la primera respuesta, borramos las fotos anteriores para descargarlas de nuevo
						if(i == 0){
							// The folder is wiped only once, after the first category parses, so
							// photos from later categories aren't deleted by later passes.
							deleteDirectory(file);
							file.mkdirs();
						}
						UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
						root = dom.getDocumentElement();
						items = root.getElementsByTagName("actividad");

						for(int j=0; j < items.getLength(); j++){

							item = items.item(j);
							propiedades = getPropiedadesNodoXML(item);

							// The -1 fallback skips the photo. maxId keeps the largest id across
							// all categories, for example 12 if Golf has 4 and 12 and Vela has 9.
							id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

							if(id > maxId){

								maxId = id;
							}

							urlFoto  = propiedades.get("foto");

							//Guardamos foto
							if(id > -1 && !"".equals(urlFoto)){

								downloadFile(urlFoto, getPathFicherosAplicacion() + "QueTeApetece" + "/" + id, false);	
							}		
						}
					}

					setFechaActualizacionContenido(TC_QUE_TE_APETECE);

					// Stored only when all eleven categories succeeded; a failure part-way leaves
					// the earlier categories' files replaced but the max unchanged.
					setParametroConfiguracion("queApetece.max", String.valueOf(maxId));
				}

				// Five categories share one service, selected by a query parameter. Each is saved
				// to its own file, and photos are keyed by the "clave" text rather than a number.
				if(TC_RUTAS_TURISTICAS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					String urlFoto = "";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "Rutas");
					if(!file.exists()){
						file.mkdirs();
					}

					// "Ruta" gives RutasRuta.xml and the request parameter categoria=Ruta.
					String[] categorias = {"Arqueologico","Barroco","Modernista","Contemporaneo","Ruta"};
					String pathXML = "";
					String urlWeb = "";
					String respuesta = "";
					long totalRutas = 0;
					String id = "";

					for(int i=0; i < categorias.length; i++){

						pathXML = getPathFicherosAplicacion() + "Rutas" + categorias[i] + ".xml";
						// The category text is appended to the query string without encoding; the
						// fixed names contain only letters.
						urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoRutas.asp?categoria=" + categorias[i];
						respuesta = getLlamadaWeb(urlWeb);

						dom = builder.parse(String2InputStream(respuesta));
						//Leída la primera respuesta, borramos las fotos anteriores para descargarlas de nuevo
						if(i == 0){
							deleteDirectory(file);
							file.mkdirs();
						}
						UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
						root = dom.getDocumentElement();
						items = root.getElementsByTagName("ruta");

						for(int j=0; j < items.getLength(); j++){

							totalRutas++;

							item = items.item(j);
							propiedades = getPropiedadesNodoXML(item);
							
							// Keys are free text from the feed, so the folder check below decides
							// whether a photo is fetched.
							id = propiedades.get("clave");

							urlFoto  = propiedades.get("foto");

							//Guardamos foto
							if(!id.equals("") && !"".equals(urlFoto)){

								// A key that resolves outside the Rutas folder is skipped while
								// the loop continues with the next route.
								if(estaDentroDeCarpeta("Rutas", id)){
									downloadFile(urlFoto, getPathFicherosAplicacion() + "Rutas" + "/" + id, false);
								}
							}		
						}
					}

					setFechaActualizacionContenido(TC_RUTAS_TURISTICAS);

					//Versión
					if("".equals(ultimaVersionRutasTuristicasDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}
					// Stored only after the category files were written, so a failure part-way
					// leaves the previous "rutas_version" in place.
					rutasTuristicasVersion = ultimaVersionRutasTuristicasDisponible;
					setParametroConfiguracion("rutas_version", rutasTuristicasVersion);
				}

				// Stores the courses feed and the largest numeric course id. There are no photos
				// and no version.
				if(TC_CURSOS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long id = 0;
					long maxId = 0;

					//Cursos
					String pathXML = getPathFicherosAplicacion() + "Cursos.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getCursos.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					root = dom.getDocumentElement();
					// Items are the curso elements anywhere in the document; ids that strToLongDef
					// can't read fall back to -1 and never raise the max from 0.
					items = root.getElementsByTagName("curso");

					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);
						
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > maxId){

							maxId = id;
						}
					}

					setFechaActualizacionContenido(TC_CURSOS);

					setParametroConfiguracion("cursos.max", String.valueOf(maxId));
				}

				// Validates and saves the feed, then reads the saved file back and stores the sum
				// of all "codigo" values. The configuration field for this content also holds a
				// sum. Codes 1, 2 and 5 give 8.
				if(TC_MOTIVOS_VOLANTE_EMPADRONAMIENTO.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					DocumentBuilderFactory factory;
					DocumentBuilder builder;

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();

					Document dom;
					Element root;
					NodeList items;
					Node item;
					HashMap<String, String> propiedades;

					long codigo = 0;
					long sumCodigo = 0;

					//Volante empadronamiento
					String pathXML = getPathFicherosAplicacion() + "MotivosVolantePadron.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getMotivosVolanteEmpadronamiento.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					builder.parse(String2InputStream(respuesta));
					// Written only after the validating parse succeeded.
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					// The values are read from the file just written rather than from the response
					// text.
					dom = builder.parse(new File(pathXML));
					root = dom.getDocumentElement();
					items = root.getElementsByTagName("motivo");

					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						// A missing or unreadable codigo contributes 0, the fallback passed here,
						// so the sum is unchanged by it.
						codigo = UtilNumeros.strToLongDef(propiedades.get("codigo"),0);

						// Duplicate codes are added each time they appear; two items with code 3
						// add 6.
						sumCodigo += codigo;
					}

					setFechaActualizacionContenido(TC_MOTIVOS_VOLANTE_EMPADRONAMIENTO);

					setParametroConfiguracion("volante_padron.suma", String.valueOf(sumCodigo));
				}

				// The feed is only validated and saved, with no per-item work. The version comes
				// from configuration, fetched first when still empty.
				if(TC_FARMACIAS_GUARDIA.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Farmacias
					String pathXML = getPathFicherosAplicacion() + "Farmacias.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getFarmacias.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(String2InputStream(respuesta));
					// Overwritten only after the parse above succeeded.
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					setFechaActualizacionContenido(TC_FARMACIAS_GUARDIA);

					//Versión
					if("".equals(ultimaVersionFarmaciasGuardiaDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}
					// Copied after any configuration fetch; stored even if it is still empty.
					farmaciasGuardiaVersion = ultimaVersionFarmaciasGuardiaDisponible;
					setParametroConfiguracion("farmacias_version", farmaciasGuardiaVersion);
				}

				if(TC_AUTOBUSES.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Autobuses
					String pathXML = getPathFicherosAplicacion() + "AutobusesLineas.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getLineasAutobuses.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					setFechaActualizacionContenido(TC_AUTOBUSES);

					//Versión
					if("".equals(ultimaVersionAutobusesDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}
					autobusesVersion = ultimaVersionAutobusesDisponible;
					setParametroConfiguracion("autobuses_version", autobusesVersion);
				}

				// Validated and saved with only an update date; there is no version or photo
				// handling.
				if(TC_SORTEO_CASA_NINO.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Sorteo Casa del Niño
					String pathXML = getPathFicherosAplicacion() + "sorteoNino.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getSorteoNino.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(String2InputStream(respuesta));
					// Overwritten only after the parse above succeeded.
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					setFechaActualizacionContenido(TC_SORTEO_CASA_NINO);
				}

				// Stores the feed's own texto and version. The version also replaces the
				// configuration value in ultimaVersionTelefonosInteresDisponible, and
				// configuration is never fetched here.
				if(TC_TELEFONOS_INTERES.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Teléfonos de interés
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "telefonos.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTelefonosInteres.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					// Parses the file just written, the same way the volante block reads its data
					// back.
					Document dom = builder.parse(new File(pathXML));
					Element root = dom.getDocumentElement();

					// If the document has no root element, nothing is stored but the update date
					// is still written.
					if(root != null){

						String texto = UtilXML.getNodeValue(root, "texto");
						String version = UtilXML.getNodeValue(root, "version");

						setParametroConfiguracion("texto_telefonos_interes", texto);
						setParametroConfiguracion("version_telefonos_interes", version);
						// Overwrites the configuration value, so screens comparing against it see
						// the feed's version.
						ultimaVersionTelefonosInteresDisponible = version;
					}

					setFechaActualizacionContenido(TC_TELEFONOS_INTERES);
				}

				// Same steps as TELEFONOS_INTERES with the "texto_mercadillos" and
				// "version_mercadillos" keys.
				if(TC_MERCADILLOS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Mercadillos
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "mercadillos.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getMercadillos.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					Document dom = builder.parse(new File(pathXML));
					Element root = dom.getDocumentElement();

					if(root != null){

						String texto = UtilXML.getNodeValue(root, "texto");
						String version = UtilXML.getNodeValue(root, "version");

						setParametroConfiguracion("texto_mercadillos", texto);
						setParametroConfiguracion("version_mercadillos", version);
						ultimaVersionMercadillosDisponible = version;
					}

					setFechaActualizacionContenido(TC_MERCADILLOS);
				}

				// Same steps as TELEFONOS_INTERES. The feed's version replaces the configuration
				// field, which in configuration holds fecha_max_calendario_laboral.
				if(TC_CALENDARIO_LABORAL.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Calendario laboral
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "calendarioLaboral.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getCalendarioLaboral.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Una respuesta que no es XML no sustituye a los datos guardados
					builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					Document dom = builder.parse(new File(pathXML));
					Element root = dom.getDocumentElement();

					if(root != null){

						String texto = UtilXML.getNodeValue(root, "texto");
						String version = UtilXML.getNodeValue(root, "version");

						setParametroConfiguracion("texto_calendario_laboral", texto);
						setParametroConfiguracion("version_calendario_laboral", version);
						ultimaVersionCalendarioLaboralDisponible = version;
					}

					setFechaActualizacionContenido(TC_CALENDARIO_LABORAL);
				}

				// Photos are keyed by the "clave" text and checked against the folder. The folder
				// is wiped after the response parses, and configuration is fetched when the
				// version is still empty.
				if(TC_CASTILLOS_Y_FORTALEZAS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Castillos y fortalezas
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "Castillos.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "Castillos");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoCastillos.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					Document dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					// deleteDirectory removed the folder itself, so it is recreated before any
					// photo is saved.
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("castillo");

					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						// A castillo without a clave child gives null here, and the equals call
						// below then throws, ending the refresh.
						String id = propiedades.get("clave");
						String urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!id.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("Castillos", id)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "Castillos" + "/" + id, false);
							}
						}						
					}

					setFechaActualizacionContenido(TC_CASTILLOS_Y_FORTALEZAS);

					// Version from configuration, fetched first only when still empty. The
					// recursive call's own failures are absorbed, so the stored value may be
					// empty.
					if("".equals(ultimaVersionCastillosDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					// Unlike some blocks, no instance version field is updated; only the property
					// is written.
					setParametroConfiguracion("castillos_version", ultimaVersionCastillosDisponible);
				}

				// Same steps as CASTILLOS for oficina elements, the OficinasTurismo folder and the
				// "oficinas_turismo_version" key.
				if(TC_OFICINAS_TURISMO.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Oficinas de turismo
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "OficinasTurismo.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "OficinasTurismo");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoOficinas.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					Document dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("oficina");

					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						String id = propiedades.get("clave");
						String urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!id.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("OficinasTurismo", id)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "OficinasTurismo" + "/" + id, false);
							}
						}						
					}

					setFechaActualizacionContenido(TC_OFICINAS_TURISMO);

					if("".equals(ultimaVersionOficinasTurismoDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					setParametroConfiguracion("oficinas_turismo_version", ultimaVersionOficinasTurismoDisponible);
				}

				// Same steps as CASTILLOS for receta elements, the Gastronomia folder and the
				// "gastronomia_version" key.
				if(TC_GASTRONOMIA.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Gastronomia
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "Gastronomia.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "Gastronomia");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoGastronomia.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					Document dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("receta");

					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						String id = propiedades.get("clave");
						String urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!id.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("Gastronomia", id)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "Gastronomia" + "/" + id, false);
							}
						}						
					}

					setFechaActualizacionContenido(TC_GASTRONOMIA);

					if("".equals(ultimaVersionGastronomiaDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					setParametroConfiguracion("gastronomia_version", ultimaVersionGastronomiaDisponible);
				}

				// Stores the traffic feed and the largest numeric incident id under
				// "incidenciasTrafico.max". It fetches no photos and no version.
				if(TC_INCIDENCIAS_TRAFICO.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					//Incidencias de tráfico
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					String pathXML = getPathFicherosAplicacion() + "IncidenciasTrafico.xml";
					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getIncidenciasTrafico.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					Document dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("incidencia");
					
					long id = 0;
					long idMax = 0;

					//Obtenemos el id máximo
					for(int i=0; i < items.getLength(); i++){

						Node item = items.item(i);

						HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

						// An empty feed, or one with only unreadable ids, stores 0 as the max.
						id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);

						if(id > idMax){

							idMax = id;
						}
					}

					setFechaActualizacionContenido(TC_INCIDENCIAS_TRAFICO);

					// The max is written after the update date, like most blocks that track ids.
					setParametroConfiguracion("incidenciasTrafico.max", String.valueOf(idMax));
				}
				
				// The centres feed goes to PuertoCulturas.xml, and the folder is wiped after the
				// response parses. Photos are keyed by the "id" text and checked against the
				// folder.
				if(TC_CENTROS_PUERTO_CULTURAS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){

					String respuesta = "";

					//Centros Puerto-Culturas - información
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML de centros
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "PuertoCulturas.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "PuertoCulturas");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoPuertoCulturas.asp";
					respuesta = getLlamadaWeb(urlWeb);

					// Parsed before the wipe and the save, so a failed request leaves the previous
					// photos and file untouched.
					dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("centro");
					Node item;
					HashMap<String, String> propiedades;
					String urlFoto = "";
					String id = "";

					//Recorremos los centros
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						// The id is used as text, so a value like "../x" would resolve outside the
						// folder and be skipped by the check below.
						id = propiedades.get("id");
						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!id.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("PuertoCulturas", id)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "PuertoCulturas" + "/" + id, false);
							}
						}						
					}

					setFechaActualizacionContenido(TC_CENTROS_PUERTO_CULTURAS);

					if("".equals(ultimaVersionPuertoCulturasDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					setParametroConfiguracion("cpc_version", ultimaVersionPuertoCulturasDisponible);
				}
					
				// The folder is never wiped here, unlike the centres block, so old schedule photos
				// stay and only missing ones are downloaded.
				if(TC_HORARIOS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){
					
					//Horarios de monumentos
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML de horarios
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "Horarios.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "Horarios");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getTurismoHorarios.asp";
					String respuesta = getLlamadaWeb(urlWeb);

					// Saved right after the parse succeeds, before any photo is fetched.
					dom = builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("centro");
					Node item;
					HashMap<String, String> propiedades;
					String urlFoto = "";
					String clave = "";

					//Recorremos los centros
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						// Photos are keyed by "clave", and a clave that resolves outside the
						// folder is skipped.
						clave = propiedades.get("clave");
						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!clave.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("Horarios", clave)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "Horarios" + "/" + clave, false);
							}
						}						
					}
					
					setFechaActualizacionContenido(TC_HORARIOS);

					if("".equals(ultimaVersionHorariosDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					setParametroConfiguracion("horarios_version", ultimaVersionHorariosDisponible);
				}
				
				// Wipes and refills the CarteleraCine photo folder, keying photos by the cinema's
				// "id" text. The version is copied to carteleraCineVersion and stored as
				// "cine_version".
				if(TC_CARTELERA_CINE.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){
					
					//Cartelera de cine
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					//Leemos el fichero XML de la cartelera
					Document dom;
					String pathXML = getPathFicherosAplicacion() + "CarteleraCine.xml";

					//Comprobamos si hay que crear el directorio de fotos
					file = new File(getPathFicherosAplicacion() + "CarteleraCine");
					if(!file.exists()){
						file.mkdirs();
					}

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getCarteleraCine.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					dom = builder.parse(String2InputStream(respuesta));
					//Leída la respuesta, borramos las fotos anteriores para descargarlas de nuevo
					deleteDirectory(file);
					file.mkdirs();
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("cine");
					Node item;
					HashMap<String, String> propiedades;
					String urlFoto = "";
					String clave = "";

					//Recorremos los cines
					for(int i=0; i < items.getLength(); i++){

						item = items.item(i);
						propiedades = getPropiedadesNodoXML(item);

						// The "id" child is read into a variable named clave; a cinema without it
						// gives null and the equals below throws.
						clave = propiedades.get("id");
						urlFoto  = propiedades.get("foto");

						//Guardamos foto
						if(!clave.equals("") && !"".equals(urlFoto)){

							if(estaDentroDeCarpeta("CarteleraCine", clave)){
								downloadFile(urlFoto, getPathFicherosAplicacion() + "CarteleraCine" + "/" + clave, false);
							}
						}						
					}
					
					setFechaActualizacionContenido(TC_CARTELERA_CINE);

					if("".equals(ultimaVersionCarteleraCineDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					carteleraCineVersion = ultimaVersionCarteleraCineDisponible;
					setParametroConfiguracion("cine_version", carteleraCineVersion);
				}
				
				// Validated and saved only, with no items read. The version is stored under the
				// plain key "aparcamientos", without a "_version" suffix.
				if(TC_APARCAMIENTOS.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){
					
					//Aparcamientos
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					String pathXML = getPathFicherosAplicacion() + "Aparcamientos.xml";

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getAparcamientos.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					// Parse result discarded: it only stops the block before the save when the
					// response is not XML.
					builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					setFechaActualizacionContenido(TC_APARCAMIENTOS);
					
					if("".equals(ultimaVersionAparcamientosDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					aparcamientosVersion = ultimaVersionAparcamientosDisponible;
					// Stored even when the configuration fetch above left the version empty.
					setParametroConfiguracion("aparcamientos", aparcamientosVersion);
				}
				
				// Same steps as APARCAMIENTOS, with Wifi.xml and the plain key "wifi".
				if(TC_WIFI.equals(tipoContenido) || TC_TODO.equals(tipoContenido)){
					
					//Wifi
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					String pathXML = getPathFicherosAplicacion() + "Wifi.xml";

					String urlWeb = getResources().getString(R.string.url_servicios_web) + "getWifi.asp";
					String respuesta = getLlamadaWeb(urlWeb);
					builder.parse(String2InputStream(respuesta));
					UtilFicheros.guardarFicheroSobreescribiendo(pathXML, respuesta);

					setFechaActualizacionContenido(TC_WIFI);
					
					if("".equals(ultimaVersionWifiDisponible)){

						refrescarContenidos(TC_CONFIGURACION);
					}

					wifiVersion = ultimaVersionWifiDisponible;
					// Written last, so every earlier step of this block succeeded when the version
					// is stored.
					setParametroConfiguracion("wifi", wifiVersion);
				}
				
			}catch(Exception e){

				// getMessage can be null, for example for a NullPointerException, so callers
				// should check codErrorRefrescarDatos rather than the message.
				codErrorRefrescarDatos = "ERROR";
				mensajeErrorRefrescarDatos = e.getMessage();

				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the tree depth first and returns whether path itself was deleted. Failures on inner
	 * files are ignored, so any leftover entry makes the final delete return false. A path that
	 * doesn't exist just returns false.
	 */
	protected static boolean deleteDirectory(File path) {

		if(path.exists()) {
			File[] files = path.listFiles();
			// listFiles returns null for an existing plain file, so path is expected to be a
			// folder.
			for(int i=0; i < files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		// Called for folders and files alike. A folder is only removed when everything inside was
		// deleted first.
		return(path.delete());
	}

	//Obtiene la versión de la aplicación desde el fichero strings
	protected String getVersionAplicacion(){

		return getResources().getString(R.string.version_aplicacion);
	}

	/**
     * Does a check to determine if the connectivity for making HTTP requests
     * is online.
     * @return true if the network is online
     */
    protected boolean isOnline() {

        // Asks the system connectivity service which network is active at the moment of the call.
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // No active network means the device is offline, and refrescarContenidos then skips every
        // block.
        if (ni == null) {

            return false;
        }

        // A network that is still connecting counts as online, so a request may still fail;
        // getLlamadaWeb absorbs that failure.
        return ni.isConnectedOrConnecting();
    }

    /**
     * Returns the string's UTF-8 bytes as a stream for the XML parser. UTF-8 is always supported,
     * so the result is null only when s is null.
     */
    protected InputStream String2InputStream(String s) {

    	ByteArrayInputStream stream = null;

    	try{
    		// Encoded as UTF-8 to match the charset stream2String used when it decoded the
    		// response.
    		stream = new ByteArrayInputStream(s.getBytes("UTF-8"));

    	}catch(Exception e){}

    	// A null stream would make the caller's parse throw, which refrescarContenidos records as
    	// an error.
    	return stream;
    }

    /**
     * Returns the whole response body as text. On any failure it returns the app's error string
     * resource instead of throwing, so callers find out only when parsing that text fails.
     */
    protected String getLlamadaWeb(String url){

    	String s;

    	try{

    		// URL.openStream gives only the body, with no access to the status code, and no
    		// timeout is set in this method.
    		InputStream is = new URL(url).openStream();

    		s = stream2String(is);

    	}catch(Exception e){

    		// Covers malformed URLs and connection failures alike, so callers can't tell the two
    		// apart.
    		s =  getResources().getString(R.string.error);
    	}

    	return s;
    }

    /**
     * Decodes the stream as UTF-8 and joins its lines, adding "\n" after each one. "a\r\nb"
     * becomes "a\nb\n", so line endings are normalized and a final newline is always present. A
     * null stream gives "".
     */
    protected String stream2String(
            InputStream is) throws IOException {

            String s;

            if (is != null) {

                StringBuilder sb = new StringBuilder();

                try {

                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));

                    String line;

                    while ((line = reader.readLine()) != null) {

                        // readLine strips the line terminator, so the newline is added back
                        // explicitly to keep line breaks in the text.
                        sb.append(line).append("\n");
                    }

                } finally {

                    // The stream is closed even when reading throws; the exception then reaches
                    // the caller.
                    is.close();
                }

                s = sb.toString();

            } else {

            	s = "";
            }

            return s;
        }

    /**
     * Updates the in-memory copy first, then rewrites the whole file from it. A write failure is
     * ignored, so memory and disk can differ until the next successful write. A refresh stores
     * several keys, so it rewrites the file once per key.
     */
    protected void setParametroConfiguracion(String clave, String valor){

    	try{

			config.setProperty(clave, valor);
			// The stream truncates the file before store writes it again, so every key in config
			// is rewritten, not only the changed one.
			FileOutputStream salida = new FileOutputStream(getPathFicherosAplicacion() + FICHERO_PROPERTIES);
			try{
				config.store(salida, null);
			}finally{
				salida.close();
			}

		}catch(Exception e){


		}
    }

    /**
     * Reads only this instance's in-memory copy and never the file, so values written by other
     * screens since onCreate are not seen.
     */
    protected String getParametroConfiguracion(String clave){

    	String result = "";

    	try{

			// A null key makes the lookup throw; the catch then leaves the result as "".
			result = config.getProperty(clave);

			//Si no existe la propiedad se devuelve null, sin embargo, para nosotros es cadena vacía
			if(result == null){

				result = "";
			}

		}catch(Exception e){

		}

		return result;
    }

        /**
         * A key that is missing or stored as "" yields defecto; for example, a key stored as ""
         * with defecto "0" gives "0".
         */
        protected String getParametroConfiguracionDefecto(String clave, String defecto){

            String valor = getParametroConfiguracion(clave);

            // getParametroConfiguracion never returns null, so only the empty-string test matters.
            if("".equals(valor) || valor == null){

                valor = defecto;
            }

		return valor;
        }

        /**
         * Persists the current local time under "FechaAct_" plus the type key, for example
         * "FechaAct_NOTICIAS", with minute precision.
         */
        protected void setFechaActualizacionContenido(String tipoContenido){

            // Formatted with day first, so these values can be shown as is but do not sort as text
            // in date order.
            String valor = UtilFechas.formatDateTime(Calendar.getInstance().getTime(), "dd/MM/yyyy HH:mm");

            setParametroConfiguracion("FechaAct_" + tipoContenido, valor);
        }

        /**
         * Returns "" for a type that has never been refreshed on this device.
         */
        protected String getFechaActualizacionContenidoString(String tipoContenido){

            return getParametroConfiguracion("FechaAct_" + tipoContenido);
        }

    /**
     * Shows the downloaded photo only when images are enabled and the file exists; otherwise the
     * default button drawable. With images turned off, photos already on disk are not shown
     * either.
     */
    public static void cargarImagenLista(Context c, ImageView image, String pathImagen){

            File fichero = new File(pathImagen);

            // ConfiguracionVO.mostrarImagenes is read at each call, so changing it affects every
            // later list image.
            if(ConfiguracionVO.mostrarImagenes && fichero.exists()){
	
			// decodeFile returns null for a file it can't decode, which leaves the view without an
			// image.
			image.setImageBitmap(BitmapFactory.decodeFile(pathImagen));
            }else{

				image.setImageDrawable(c.getResources().getDrawable(R.drawable.btn_defecto));
            }
        }
		
		/**
		 * Static, so it holds whichever activity last called mostrarMensaje.
		 */
		static Context FContextMensaje;
		
		public void mostrarMensaje(final int pIdMensaje)
		{
			// Set before posting, and the runnable reads it when it runs, so if two screens post
			// in between, both toasts use the later screen's context.
			FContextMensaje = this;
			//El Toast debe mostrarse desde el hilo de la interfaz, con el mensaje de esta llamada y no el de otra posterior
			runOnUiThread(new Runnable() {
                        public void run() {
							// The message id is captured by value through the final parameter, so
							// each toast shows the id passed to its own call.
							Toast.makeText(FContextMensaje, pIdMensaje, Toast.LENGTH_SHORT).show();
                        }
            });
		}

        /**
         * Asks every registered screen to finish, ignoring failures on individual entries.
         */
        protected void cerrarTodasActivities(){

            // finish only requests closing; onDestroy, which removes entries from alActivities,
            // runs later on the UI thread, so the list doesn't shrink while this loop runs.
            for(int i = 0; i < alActivities.size(); i++){

                try{

                    ((Activity)alActivities.get(i)).finish();

                }catch(Exception e){}
            }
        }
}
