/*
 * Lists the courses of one category, taken from the "categoria" extra, and opens CursosDetalle for
 * a tapped course. onStart chooses one of two runnables. refrescarPantalla clears the static cache
 * and runs refrescarContenidos("CURSOS") on a worker thread; mostrarDatosEspere skips the
 * download. Both end by posting updateResults to aHandler, which builds the list on the UI thread
 * and restores the views in finalActualizacion. Parsed courses live in the static aRegistrosTodos,
 * shared by every instance, so the XML file is read only once until something sets it back to
 * null.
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CursosLista extends ActivityGeneral {
	private final String TAG = CursosLista.class.getSimpleName();
	/**
	 * Cache of every course from Cursos.xml, unfiltered. A null value makes the next
	 * getListaRegistros call read the file again.
	 */
	static ArrayList<CursosVO> aRegistrosTodos = null;
	ScrollView viewPrincipal;
	View vGeneral,vProgress;
	ListView listView;
	ImageView bbActualizar;
	TextView txtFechaActualizacion;
	String categoria;

	/**
	 * Created together with the activity on the UI thread, so runnables posted to it from worker
	 * threads run on that thread and may touch views.
	 */
	final Handler aHandler = new Handler();
	final Runnable mostrarDatosEspere = new Runnable() {
		public void run() {
			// Ocultamos los botones de actualizar
			bbActualizar.setVisibility(View.INVISIBLE);
			//Ocultamos la vista general y la de progreso
			vProgress.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
			vGeneral.refreshDrawableState();		

			// The worker only posts updateResults back, so the list is still built on the UI
			// thread after this runnable returns.
			new Thread(new Runnable() {
				public void run() {
					aHandler.post(updateResults);
				}
			}).start();					
		}
	};
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			// Ocultamos los botones de actualizar
			bbActualizar.setVisibility(View.INVISIBLE);
			//Ocultamos la vista general y mostramos la de progreso
			listView.setVisibility(View.INVISIBLE);
			// The progress view stays visible until finalActualizacion hides it at the end of
			// updateResults.
			vProgress.setVisibility(View.VISIBLE);
			vGeneral.refreshDrawableState();		
			// Se vacía la caché para que updateResults lea el fichero recién descargado.
			aRegistrosTodos = null;

			new Thread(new Runnable() {
				public void run() {
					// Refrescamos los cursos
					refrescarContenidos("CURSOS");
					// Una vez hemos buscado llamos al finalActualizacion para mostrar los datos
					aHandler.post(updateResults);
				}
			}).start();					
		}
	};
	/**
	 * Always runs on the UI thread through aHandler. finalActualizacion comes after
	 * generarListaRegistros so the list becomes visible only once its adapter is set.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			generarListaRegistros();
			finalActualizacion();
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Tratar parámetros recibidos
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			categoria = extras.getString("categoria");
		}

		LayoutInflater inflater = getLayoutInflater();
		// llPrincipal, llFechaActualizacion and viewProgreso must already exist after
		// super.onCreate. The list, update-date and progress layouts are inflated into them
		// because getIdPlantillaEspecifica returns only the vacio layout.
		LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
		inflater.inflate(getResources().getLayout(R.layout.cursos_lista), llPrincipal);

		LinearLayout llFechaActualizacion = (LinearLayout)findViewById(R.id.llFechaActualizacion);
		inflater.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llFechaActualizacion);

		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);

		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		txtFechaActualizacion = (TextView)findViewById(R.id.txt_fecha_actualizacion);
		bbActualizar = (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);

		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CURSOS"));

		//Ocultamos la pantalla que se hace scrollable
		viewPrincipal.setVisibility(View.GONE);
		//Mostramos llPrincipal, que tiene la lista
		llPrincipal.setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.lv_cursos);

		//Especificar qué elemento del menu principal está activo
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN / CURSOS / " + categoria.toUpperCase());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on the UI thread every time the activity starts, including on return from
		// CursosDetalle. tieneQueActualizarContenidos may itself call refrescarContenidos for the
		// configuration before deciding.
		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			aHandler.post(mostrarDatosEspere);
		}
	}

	private void generarListaRegistros() {
		//Actualizar Fecha de actualización
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CURSOS"));

		//Generar la lista
		ArrayList<CursosVO> aRegistros = getListaRegistros();
		// A new adapter and a new click listener are set on every call, each built on the filtered
		// list just returned.
		CursosAdapter adapter = new CursosAdapter(this, R.layout.cursos_lista_linea, aRegistros);
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// The item comes from the adapter's filtered list, so the position maps to the
					// row the user actually sees.
					CursosVO n = (CursosVO) listView.getItemAtPosition(position);
					// El curso seleccionado lo pasamos a la siguiente activity
					Intent intent = new Intent(CursosLista.this, CursosDetalle.class);
					// categoria lets the detail screen build its title path. The remaining keys
					// must match the names CursosDetalle reads, with importe sent as "precio".
					intent.putExtra("categoria", categoria);
					//Ponemos en el intent todas las propiedades del curso para evitar buscar de nuevo el seleccionado.
					intent.putExtra("id", n.id);
					intent.putExtra("nombre", n.nombre);
					intent.putExtra("materia", n.materia);
					intent.putExtra("organizador", n.organizador);
					intent.putExtra("fecha_inicio", n.fechaInicio);
					intent.putExtra("fecha_fin", n.fechaFin);
					intent.putExtra("horario", n.horario);
					intent.putExtra("fecha_inicio_inscripcion", n.fechaInicioInscripcion);
					intent.putExtra("fecha_fin_inscripcion", n.fechaFinInscripcion);
					intent.putExtra("precio", n.importe);
					intent.putExtra("inscripcion", n.inscripcion);
					intent.putExtra("descripcion", n.descripcion);
					intent.putExtra("observaciones", n.observaciones);
					startActivity(intent);
				}
			}); 
		}
	}	
	
	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}

	@Override
	protected void bindPlantillaEspecifica() {
		//En este método ponemos todos los findviewbyid de la vista específica del layout
	}

	@Override
	protected void onClickEspecifico(View v) {
		// Only the header refresh image is handled; any other click reaching this method is
		// ignored.
		if (v.getId() == R.id.imgBtnRefrescarCab) {
			if (!isOnline()) {
				avisarOffLine();
			} else {
				//Pedir confirmación antes de actualizar
				Dialog dialog = new AlertDialog.Builder(this)	
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The thread only clears the cache and posts refrescarPantalla, so the
						// progress view and the download start from the UI thread, the same way as
						// in onStart.
						new Thread(new Runnable() {
							public void run() {
								aRegistrosTodos = null;
								aHandler.post(refrescarPantalla);
							}
						}).start();
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//No hacemos nada.
					}
				})
				.create();
				dialog.show();
			}
		}		
	}

	
	//Devuelve los cursos de la categoría actual. La primera vez lee el XML de disco y lo guarda en static;
	//las siguientes veces lee de la variable y no de disco.
	private ArrayList<CursosVO> getListaRegistros() {
		ArrayList<CursosVO> aRegistros = new ArrayList<CursosVO>();
		try {
			// An exception while parsing jumps to the catch below, which sets the cache back to
			// null. At that point aRegistros is still empty, so the screen shows no courses.
			if (aRegistrosTodos == null) {
				aRegistrosTodos = new ArrayList<CursosVO>();
				//-------------- PROCESAR EL ARCHIVO ----------------
				//Parsear el xml y generar la estructura de vector
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				//Recuperar el XML
				String pathXML = getPathFicherosAplicacion() + "Cursos.xml";
				
				// Every curso element anywhere under the root of Cursos.xml, read from the
				// application files path, becomes one candidate record.
				Element root = builder.parse(new File(pathXML)).getDocumentElement();
				NodeList items = root.getElementsByTagName("curso");
				int iNoticia;
				int numCursosMostrados = 0;
				
				for (iNoticia=0;iNoticia<items.getLength();iNoticia++) {
					Node item = items.item(iNoticia);

					// getPropiedadesNodoXML gives the course fields by name, and the values below
					// are used exactly as stored there.
					HashMap<String, String> propiedades = getPropiedadesNodoXML(item);

					//Crear el control y ponerlo en la lista
					String hoy = UtilFechas.formatDateTime(Calendar.getInstance().getTime(), "yyyyMMdd");

					String fechaInicioInscripcion = "";
					String fechaFinInscripcion = "";
					String fechaInicio = "";
					String fechaFin = "";
					long id = -1;
					String localizacion = "";
					
					id = UtilNumeros.strToLongDef(propiedades.get("id"),-1);
					localizacion = propiedades.get("localizacion");

					// A non-empty date is parsed with strFechaESToDate and rewritten as yyyyMMdd.
					// An empty one stays "", which the filter and the adapter treat as unassigned.
					if (!"".equals(propiedades.get("fecha_inicio_inscripcion"))) {
						fechaInicioInscripcion = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_inicio_inscripcion")),"yyyyMMdd");
					}
					if (!"".equals(propiedades.get("fecha_fin_inscripcion"))) {
						fechaFinInscripcion = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_fin_inscripcion")),"yyyyMMdd");
					}
					if (!"".equals(propiedades.get("fecha_inicio"))) {
						fechaInicio = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_inicio")),"yyyyMMdd");
					}
					if (!"".equals(propiedades.get("fecha_fin"))) {
						fechaFin = UtilFechas.formatDateTime(UtilFechas.strFechaESToDate(propiedades.get("fecha_fin")),"yyyyMMdd");
					}
					// A missing or non-numeric id falls back to the -1 passed to strToLongDef, so
					// that course is dropped, as is any negative id.
					if (id>-1) {
						//Crear el control del vector de datos
						numCursosMostrados++;
						CursosVO registro = new CursosVO();
						registro.id = id;
						registro.nombre = propiedades.get("nombre");
						registro.materia  = propiedades.get("materia");
						registro.fechaInicio = fechaInicio;
						registro.fechaFin  = fechaFin;
						registro.horario  = propiedades.get("horario");
						registro.fechaInicioInscripcion = fechaInicioInscripcion;
						registro.fechaFinInscripcion  = fechaFinInscripcion;
						registro.organizador  = propiedades.get("organizador");
						registro.importe  = propiedades.get("importe");
						registro.inscripcion  = propiedades.get("inscripcion");
						registro.descripcion = propiedades.get("descripcion");
						registro.observaciones = propiedades.get("observaciones");
						aRegistrosTodos.add(registro);
					}
				}
			}
			int numCursosMostrados = 0;
			// Filtering runs on every call, even when the data comes from the cache, so "hoy" is
			// recomputed each time and a course can move between categories without rereading the
			// file.
			for (int i=0;i<aRegistrosTodos.size();i++) {
				CursosVO r = aRegistrosTodos.get(i);
				String hoy = UtilFechas.formatDateTime(Calendar.getInstance().getTime(), "yyyyMMdd");

				String fechaInicioInscripcion = r.fechaInicioInscripcion;
				String fechaFinInscripcion = r.fechaFinInscripcion;
				String fechaInicio = r.fechaInicio;
				String fechaFin = r.fechaFin;
				boolean mostrarRegistro = true;

				// yyyyMMdd strings have a fixed width, so compareTo orders them like the days they
				// hold, with an earlier day comparing below a later one. Both ends are inclusive,
				// so enrolment ending today still counts. An empty string compares below any date:
				// an empty start passes the first test, but an empty end fails the second and
				// hides the course.
				if ("En Inscripcion".equals(categoria)) {
					if (fechaInicioInscripcion.compareTo(hoy)<=0 && fechaFinInscripcion.compareTo(hoy)>=0 ) {
						mostrarRegistro = true;
					} else {
						mostrarRegistro = false;
					}
				} else if ("En Curso".equals(categoria)) {
					if (fechaInicio.compareTo(hoy)<=0 && fechaFin.compareTo(hoy)>=0 ) {
						mostrarRegistro = true;
					} else {
						mostrarRegistro = false;
					}
				} else if ("Próximos Cursos".equals(categoria)) {
					// && binds tighter than ||. A course shows when it starts today or later and
					// ends after today, or when both of its dates are empty. A course starting
					// today with a later end therefore also appears under "En Curso".
					if (fechaInicio.compareTo(hoy)>=0 && fechaFin.compareTo(hoy)>0 || "".equals(fechaInicio) && "".equals(fechaFin)) {
						mostrarRegistro = true;
					} else {
						mostrarRegistro = false;
					}
				}
					
				// Any categoria other than the three above leaves mostrarRegistro true, so every
				// cached course is listed.
				if (mostrarRegistro) {
					numCursosMostrados++;
					aRegistros.add(r); //Agregar el curso a la lista filtrada
				}				
			}
		} catch (Exception e) {
			// Lo leído se muestra, pero no queda en caché: el próximo inicio vuelve a leer el fichero.
			aRegistrosTodos = null;
		}
		return aRegistros;
	}

	protected boolean tieneQueActualizarContenidos() {
		// An empty ultimaVersionDisponible means the configuration was never loaded; refreshing it
		// first gives getParametroConfiguracion a value for cursos.max.
		if ("".equals(ultimaVersionDisponible)) {
			//Si aún no se conoce la configuración hay que refrescarla para averiguar cual es el máximo ID
			refrescarContenidos("CONFIGURACION");
		}
		// Any difference, up or down, between cursos.max (falling back to -1) and
		// idMaxCursosDisponible triggers a download. For example, 42 against 40 refreshes, while
		// 40 against 40 shows the cached list.
		long idMaxRegistroBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("cursos.max"),-1);
		return idMaxRegistroBBDD != idMaxCursosDisponible;
	}

	/**
	 * Undoes what both runnables changed: the progress view is hidden and the list and refresh
	 * button come back. Any error toast is shown first, on the UI thread where this runs.
	 */
	public final void finalActualizacion() {
		if (codErrorRefrescarDatos=="ERROR") {
			Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
		}
		vProgress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		bbActualizar.setVisibility(View.VISIBLE);
	}	
}
