/*
 * Sends the dni, motivo and observaciones received in the Intent to a web service and shows its
 * reply. onCreate reads the extras and inflates a progress panel. onStart builds the request URL
 * on a background thread, fetches it and parses the XML answer into codError and mensajeError. The
 * thread then posts updateResults through aHandler, which hides the progress panel and shows
 * mensajeError in txtMensaje. The message is green-coded (color_ok) only when codError is "OK".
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

public class VolanteEmpadronamientoResultado extends ActivityGeneral {

	private final String TAG = VolanteEmpadronamientoResultado.class
			.getSimpleName();
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on that thread and may touch views.
	 */
	final Handler aHandler = new Handler();

	TextView txtMensaje;
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;

	/**
	 * Request inputs, copied from the Intent extras in onCreate; they stay null if there are no
	 * extras.
	 */
	String dni;
	String idMotivo;
	String observaciones;

	/**
	 * Reply fields, written by the background thread in onStart and read by updateResults after it
	 * is posted.
	 */
	String codError;
	String mensajeError;
	String dniRespuesta;
	String textoRespuesta;

	// La solicitud se envía una sola vez: al volver a la pantalla no se repite
	boolean solicitudEnviada;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dni = extras.getString("dni");
			idMotivo = extras.getString("motivo");
			observaciones = extras.getString("observaciones");
		}

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso);
		inflater.inflate(
				getResources().getLayout(R.layout.actualizando_datos),
				llActualizando);
		TextView txtActualizando = (TextView) findViewById(R.id.txt_actualizando_datos);
		// The shared progress layout is relabelled for this screen before the request starts.
		txtActualizando.setText("Procesando...");

		viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);

		setOpcionActivaMenuPrincipal("TRAMITES",
				"TR\u00C1MITES / VOLANTE EMPADRONAMIENTO / RESULTADO");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (solicitudEnviada) return;
		solicitudEnviada = true;

		// The network call and parsing run off the main thread; only updateResults, posted at the
		// end, touches views.
		Thread aThread = new Thread(new Runnable() {
			public void run() {
				String urlPeticion = getResources().getString(
						R.string.url_servicios_web)
						+ "accSolicitarVolanteEmpadronamiento.asp?origen=D";
				// Each value is encoded with Uri.encode, so spaces or symbols in observaciones do
				// not break the query. For example, "a b" becomes "a%20b", giving
				// "...?origen=D&dni=...&idMotivo=...&observaciones=a%20b".
				urlPeticion += "&dni=" + Uri.encode(dni);
				urlPeticion += "&idMotivo=" + Uri.encode(idMotivo);
				urlPeticion += "&observaciones=" + Uri.encode(observaciones);

				// Reset before the call so a previous attempt's values never leak into this one's
				// result.
				codError = "";
				mensajeError = "";
				dniRespuesta = "";
				String respuesta = getLlamadaWeb(urlPeticion);

				try {
					// Documento XML
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(String2InputStream(respuesta));
					Element root = dom.getDocumentElement();

					// Only these three elements are read from the root; dniRespuesta keeps the ""
					// set above.
					codError = getValorElementoXML(root, "cod_error");
					mensajeError = getValorElementoXML(root, "mensaje_error");
					textoRespuesta = getValorElementoXML(root, "respuesta");

				} catch (Exception e) {
					codError = "ERROR";
					mensajeError = "ERROR AL REALIZAR LA PETICI\u00D3N.";
				}
				// Posted after both the success and the failure paths, so the progress panel is
				// always replaced.
				aHandler.post(updateResults);
			}
		});
		aThread.start();

	}

	@Override
	protected void onClickEspecifico(View view) {

	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.volante_empadronamiento_resultado;
	}

	@Override
	protected void bindPlantillaEspecifica() {

		txtMensaje = (TextView) findViewById(R.id.txt_volante_res_mensaje);

	}

	final Runnable updateResults = new Runnable() {
		public void run() {
			// Only the exact code "OK" selects color_ok; an empty code or any other value uses
			// color_ko.
			if ("OK".equals(codError)) {
				txtMensaje.setTextColor(getResources().getColor(
						R.color.color_ok));
			} else {
				txtMensaje.setTextColor(getResources().getColor(
						R.color.color_ko));
			}
			vProgress.setVisibility(View.GONE);
			txtMensaje.setVisibility(View.VISIBLE);
			// The text shown is mensajeError for both outcomes; textoRespuesta is not displayed.
			txtMensaje.setText(mensajeError);
		}
	};

}
