/*
 * Lists cinemas read from a locally stored XML file and opens a cinema's web page when its row is
 * tapped. onStart either rebuilds the list from the stored file or posts refrescarPantalla, which
 * shows the progress view and downloads the listing on a background thread before posting
 * updateResults back through aHandler. generarListaRegistros parses the file through
 * getListaRegistros, binds a new CarteleraCineAdapter and refreshes the update-date label each
 * time it runs. The header refresh button confirms with a dialog and reuses the same refresh path.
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

public class CarteleraCineLista extends ActivityGeneral {
	private final String TAG = CarteleraCineLista.class.getSimpleName();

	/**
	 * Created on the thread that builds the activity; background threads post their view updates
	 * through it.
	 */
	final Handler aHandler = new Handler();
	
	
	ScrollView viewPrincipal;
	View vGeneral,
		vProgress;
	ImageView bbActualizar;
	
	// formulario:
	ListView listView;
	TextView txtFechaActualizacion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** INICIALIZAMOS LA PLANTILLA **/
		LayoutInflater factory = getLayoutInflater();

		/***** FORMULARIO *****/
		LinearLayout llPrincipal = (LinearLayout)findViewById(R.id.llPrincipal);
		// The list and date-header layouts are inflated before any lookups, so the ids they
		// declare can be found by the later findViewById calls.
		factory.inflate(getResources().getLayout(R.layout.cartelera_cine_lista), llPrincipal);

		/***** CABECERA *****/
		LinearLayout llCabecera = (LinearLayout)findViewById(R.id.llFechaActualizacion);
		factory.inflate(getResources().getLayout(R.layout.fecha_actualizacion), llCabecera);

		/***** Progress *****/
		LinearLayout llProgreso = (LinearLayout)findViewById(R.id.viewProgreso);
		factory.inflate(getResources().getLayout(R.layout.actualizando_datos), llProgreso);

		
		viewPrincipal	= (ScrollView)this.findViewById(R.id.svPrincipal);
		vGeneral			= this.findViewById(R.id.viewGeneral);
		vProgress		= this.findViewById(R.id.viewProgreso);
		
		txtFechaActualizacion = (TextView)this.findViewById(R.id.txt_fecha_actualizacion);
		
		bbActualizar 			= (ImageView)findViewById(R.id.imgBtnRefrescarCab);
		bbActualizar.setOnClickListener(this);
		// Set here and again in generarListaRegistros, so the label also reflects a download that
		// finishes after creation.
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CARTELERA_CINE"));

		// The template's scroll view is hidden while llPrincipal, which now holds the inflated
		// list layout, is shown.
		viewPrincipal.setVisibility(android.view.View.GONE);
		llPrincipal.setVisibility(android.view.View.VISIBLE);
		
		listView = (ListView)findViewById(R.id.lv_cine);
		
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "CARTELERA DE CINE");
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (tieneQueActualizarContenidos()) {
			aHandler.post(refrescarPantalla);
		} else {
			vProgress.setVisibility(android.view.View.GONE);
			listView.setVisibility(android.view.View.VISIBLE);
			bbActualizar.setVisibility(android.view.View.VISIBLE);
			generarListaRegistros();
		}
	}
	/**
	 * Builds a new adapter from the XML file on every call, so after a refresh the list shows the
	 * newly stored cinemas; a tap passes that cinema's url as the "url" extra to CarteleraCineWeb.
	 */
	private void generarListaRegistros() {
		
		txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CARTELERA_CINE"));

		ArrayList<CarteleraCineVO> aRegistros = getListaRegistros();

		CarteleraCineAdapter adapter = new CarteleraCineAdapter(this,
				R.layout.cartelera_cine_lista_linea, aRegistros);
		// The adapter is built regardless, but attached and given a click listener only when
		// lv_cine was found.
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
					CarteleraCineVO cine = (CarteleraCineVO) listView.getItemAtPosition(position);
					Intent intent = new Intent(CarteleraCineLista.this, CarteleraCineWeb.class);
					intent.putExtra("url", cine.url);
				    startActivity(intent);
				}

			});
		}
	}

	/**
	 * Returns true when the stored cine_version parameter differs from
	 * ultimaVersionCarteleraCineDisponible. The configuration is refreshed first, called directly
	 * on the current thread, only while ultimaVersionDisponible is still the empty string; the
	 * stored version is kept in carteleraCineVersion rather than a local.
	 */
	protected boolean tieneQueActualizarContenidos() {
		boolean bTieneQueActualizar = false;

		if ("".equals(ultimaVersionDisponible)) {
			refrescarContenidos("CONFIGURACION");
		}
		carteleraCineVersion = getParametroConfiguracion("cine_version");
		
		// equals is called on the stored parameter, so it must not be null here.
		if (!carteleraCineVersion.equals(ultimaVersionCarteleraCineDisponible)) {
			bTieneQueActualizar = true;
		}

		return bTieneQueActualizar;
	}
	
	/**
	 * finalActualizacion runs first, then the list is rebuilt from whatever file the download
	 * left.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			finalActualizacion();
			
			generarListaRegistros();
		}
	};
	/**
	 * Shows the error toast only when codErrorRefrescarDatos marks an error, but always restores
	 * the list and refresh button and hides the progress view.
	 */
	public final void finalActualizacion() {

		if (codErrorRefrescarDatos == "ERROR") {
			Toast.makeText(CarteleraCineLista.this, R.string.error_actualizacion,
					Toast.LENGTH_LONG).show();
		}
		
		vProgress.setVisibility(android.view.View.GONE);
		listView.setVisibility(android.view.View.VISIBLE);
		bbActualizar.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * The button and list are hidden and progress shown before the thread starts, so the button
	 * cannot start a second refresh until finalActualizacion restores it.
	 */
	final Runnable refrescarPantalla = new Runnable() {
		public void run() {
			// ocultamos los datos:
			bbActualizar.setVisibility(android.view.View.INVISIBLE);
			
			// mostramos el progress:
			vProgress.setVisibility(android.view.View.VISIBLE);
			listView.setVisibility(android.view.View.INVISIBLE);
			vGeneral.refreshDrawableState();


			
			Thread thread =  new Thread(new Runnable(){
			    public void run() {
			    	// refrescarContenidos borra las imágenes de los cines cuando ya ha leído la respuesta,
			    	// así que una descarga fallida las conserva
						refrescarContenidos("CARTELERA_CINE");
			    	// Posting back keeps the view updates off this worker thread.
			    	aHandler.post(updateResults);
			    }
			});
			thread.start();

		}
	};
	
	/**
	 * Left empty because this screen inflates its own layouts in onCreate;
	 * getIdPlantillaEspecifica supplies the vacio layout.
	 */
	protected void bindPlantillaEspecifica() {
	}

	protected int getIdPlantillaEspecifica() {
		return R.layout.vacio;
	}
	
	/**
	 * Only the header refresh button is handled: offline it calls avisarOffLine, online YES starts
	 * a thread that only posts refrescarPantalla to the handler, and NO just closes the dialog.
	 */
	protected void onClickEspecifico(View v) {
		if (v.getId() == R.id.imgBtnRefrescarCab) {
			if( !isOnline() ) {
				avisarOffLine();
			} else {
				Dialog dialogo = new AlertDialog.Builder(this)
				.setTitle("¿Actualizar datos?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Thread tActualizacion = new Thread(new Runnable() {
							public void run() {
								aHandler.post(refrescarPantalla);
							}
						});
						tActualizacion.start();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Click Cancelar
					}
				}).create();
				dialogo.show();
			}
		}
	}
	
	/**
	 * Parses CarteleraCine.xml from the app files path into one value object per cine element,
	 * with properties taken from getPropiedadesNodoXML. Entries whose id strToLongDef turns into a
	 * value below zero, including its -1 fallback, are skipped. Any exception, such as a missing
	 * or malformed file, is swallowed and the entries gathered so far are returned, so an absent
	 * file yields an empty list.
	 */
	private  ArrayList<CarteleraCineVO> getListaRegistros() {
		ArrayList<CarteleraCineVO> aRegistros = new ArrayList<CarteleraCineVO>();

		CarteleraCineVO itemTmp = null;

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			String tmpFich = getPathFicherosAplicacion() + "CarteleraCine.xml";
			Document doc = docBuilder.parse(new File(tmpFich));

			Element rootElement = doc.getDocumentElement();
			// getElementsByTagName matches cine elements at any depth, in document order, which
			// sets the row order.
			NodeList items = rootElement.getElementsByTagName("cine");
			Node item;

			HashMap<String, String> propiedades;
			for (int iNoticia=0; iNoticia<items.getLength(); iNoticia++) {
				item = items.item(iNoticia);

				propiedades = getPropiedadesNodoXML(item);
				long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1L);
				if (id > -1) {
					itemTmp = new CarteleraCineVO();
					itemTmp.id = id;
					itemTmp.grupo = propiedades.get("grupo");
					itemTmp.nombre = propiedades.get("nombre");
					itemTmp.direccion = propiedades.get("direccion");
					itemTmp.telefono = propiedades.get("telefono");
					itemTmp.url = propiedades.get("url");

					aRegistros.add(itemTmp);
				}
			}
		} catch (Exception e) {
		}
		return aRegistros;
	}
}
