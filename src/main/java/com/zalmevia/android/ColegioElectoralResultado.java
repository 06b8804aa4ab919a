/*
 * Looks up where a person votes, using the dni passed in the launching intent, and shows the
 * answer. Each onStart runs a worker thread that clears the result fields, calls the web service
 * with the encoded dni, parses the XML reply into those fields and posts updateResults through
 * aHandler. On the UI thread, updateResults shows the data block when cod_error is OK; otherwise
 * it hides the block and shows mensajeError. The result fields are the state the two threads
 * share: they are written before the post and read after it.
 */
package com.zalmevia.android;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***************************************************************
* DESCRIPCION: Clase java para la gestión del
* resultado de dónde le corresponde votar
***************************************************************/
public class ColegioElectoralResultado extends ActivityGeneral {

	private final String TAG = ColegioElectoralResultado.class.getSimpleName();

	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;
	
	TextView txtMensaje;
	View vDatos;
	
	/**
	 * Stays null when the intent has no extras; String.valueOf then puts the text null into the
	 * query.
	 */
	String dni;
	
	TextView txtDni;
	TextView txtDistrito;
	TextView txtSeccion;
	TextView txtMesa;
	TextView txtColegio;
	TextView txtDireccion;
	TextView txtPoblacion;
	
	/**
	 * Written by the worker thread from the reply and read by updateResults. They are reset to
	 * empty at the start of every query, so a previous answer is not shown for a new one.
	 */
	String codError;
	String mensajeError;
	String dniRespuesta;
	String distrito;
	String seccion;
	String mesa;
	String colegio;
	String direccion;
	String poblacion;
	
	// Need handler for callbacks to the UI thread
	final Handler aHandler = new Handler();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			dni = extras.getString("dni");
		}		
		
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llActualizando = (LinearLayout)findViewById(R.id.viewProgreso);          
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);		

		// The shared progress row is relabelled so it reads as a query rather than a data update.
		TextView txtActualizando = (TextView)findViewById(R.id.txt_actualizando_datos);
		txtActualizando.setText("Consultando...");
		
		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);
		
		setOpcionActivaMenuPrincipal("TRAMITES", "TRÁMITES / COLEGIO ELECTORAL / RESULTADO");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A new lookup starts on every onStart, so returning to this screen repeats the query.
		Thread aThread = new Thread(new Runnable() {
			public void run() {
		    	codError = "";
		    	mensajeError = "";
		    	dniRespuesta = "";
		    	distrito = "";
		    	seccion = "";
		    	mesa = "";
		    	colegio = "";
		    	direccion = "";
		    	poblacion = "";
		    	
				// Uri.encode escapes any dni characters that are not allowed in a query value.
				String url = getResources().getString(R.string.url_servicios_web) + "getConsultaColegioElectoral.asp?dni=" + Uri.encode(String.valueOf(dni));
				
				//obtener el xml desde la url
				String respuestaXML = getLlamadaWeb(url);
				
		        try {
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        	DocumentBuilder builder = factory.newDocumentBuilder();
		    
		        	// A reply that is not well-formed XML makes parse throw, which falls into the
		        	// catch below.
		        	Document dom = builder.parse(String2InputStream(respuestaXML));
		
					Element root = dom.getDocumentElement();
					
		        	codError = getValorElementoXML(root, "cod_error");
		        	mensajeError = getValorElementoXML(root, "mensaje_error");
		        	dniRespuesta = getValorElementoXML(root, "dni");
		        	distrito = getValorElementoXML(root, "distrito");
		        	seccion = getValorElementoXML(root, "seccion");
		        	mesa = getValorElementoXML(root, "mesa");
		        	colegio = getValorElementoXML(root, "colegio");
		        	direccion = getValorElementoXML(root, "direccion");
		        	poblacion = getValorElementoXML(root, "poblacion");
		        	
				}
				catch (Exception e) { 
					// Any failure replaces the code with ERROR, so updateResults takes the error
					// branch and shows this fixed message.
					codError = "ERROR";
					mensajeError = "ERROR AL REALIZAR LA CONSULTA.";
				}
		
				aHandler.post(updateResults);
			}
		});
			
		// Start lengthy operation in a background thread
		aThread.start();
	}
	
	// Create runnable for posting
	final Runnable updateResults = new Runnable() {
		public void run() {
			// Only the exact code OK counts as success. An empty code, or any other code, leads to
			// the message branch.
			if ("OK".equals(codError)) {
				vProgress.setVisibility(View.GONE);
				txtMensaje.setVisibility(View.GONE);
				vDatos.setVisibility(View.VISIBLE);

				txtDni.setText(dniRespuesta);
				txtDistrito.setText(distrito);
				txtSeccion.setText(seccion);
				txtMesa.setText(mesa);
				txtColegio.setText(colegio);
				txtDireccion.setText(direccion);
				txtPoblacion.setText(poblacion);
			}
			else {
				vProgress.setVisibility(View.GONE);
				vDatos.setVisibility(View.GONE);
				// The message view's visibility is not changed here, so whether the text shows
				// depends on its state in the layout.
				txtMensaje.setText(mensajeError);
			}
		}
	};
	
	@Override
	protected void bindPlantillaEspecifica() {
		// Every view assigned here is written by updateResults, so this binding has to happen
		// before any result is posted.
		txtMensaje = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_mensaje);
		vDatos = findViewById(R.id.ll_colegio_electoral_datos);
		txtDni = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_dni);
		txtDistrito = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_distrito);
		txtSeccion = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_seccion);
		txtMesa = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_mesa);
		txtColegio = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_colegio);
		txtDireccion = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_direccion);
		txtPoblacion = (TextView)findViewById(R.id.txt_colegio_electoral_resultado_poblacion);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.colegio_electoral_resultado;
	}
	
	@Override
	protected void onClickEspecifico(View v) {
		
	}
}
