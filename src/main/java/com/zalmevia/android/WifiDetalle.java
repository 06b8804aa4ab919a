/*
 * Shows one record from the list held in WifiLista.listView, picked by the "position" extra. It
 * fills text fields, renders horario as page data in a WebView and hides empty optional parts.
 * Phone, email and map views become clickable. Phone and email clicks ask for confirmation, and
 * each confirmed action is posted to aHandler as a Runnable that starts a dial, mail-chooser or
 * view Intent.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WifiDetalle extends ActivityGeneral {
	private final String TAG = WifiDetalle.class.getSimpleName();
	/**
	 * Created on the main thread during construction, so the posted Runnables below run there and
	 * can start activities.
	 */
	final Handler aHandler = new Handler();

	TextView txtNombre;
	TextView txtDireccion;
	TextView txtTelefono;
	TextView txtEmail1;
	TextView txtTituloEmail2;
	TextView txtEmail2;
	WebView txtHorario;
	View llVerMapa;
	ImageView imageVerMapa;
	TextView txtVerMapa;

	/**
	 * The record on display, read from the shared list in onCreate; it stays null if the Intent
	 * has no extras.
	 */
	WifiVO r;

	ImageView image;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtenemos las propiedades pasadas por medio del Intent
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (WifiLista.listView == null) {
				finish();
				return;
			}
			// The position indexes the adapter that WifiLista built, so it must match the item
			// order of that same list. That is why WifiLista points listView at the clicked list
			// before starting this screen.
			r = (WifiVO) WifiLista.listView
					.getItemAtPosition(extras.getInt("position"));

			// The text views are used directly here, so bindPlantillaEspecifica must have run
			// before this point.
			txtNombre.setText(r.nombre);

			txtDireccion.setText(r.direccion);

			txtTelefono.setText(r.telefono);
			UtilView.subrayarTexto(txtTelefono);

			txtEmail1.setText(r.email1);
			UtilView.subrayarTexto(txtEmail1);

			// Only an exact empty string hides the second email and its title.
			if (!"".equals(r.email2)) {
				txtEmail2.setText(r.email2);
			} else {
				UtilView.cambiarVisibilidadView(txtTituloEmail2, View.GONE);
				UtilView.cambiarVisibilidadView(txtEmail2, View.GONE);
			}
			// Applied even when the second email is hidden, so the code does not depend on which
			// branch ran.
			UtilView.subrayarTexto(txtEmail2);

			// horario is loaded as inline page data, so markup in the record is rendered, not
			// shown as plain text.
			txtHorario.loadDataWithBaseURL("", r.horario, "", "UTF-8", "");

			// Without a callejero value the whole map row is hidden and its views get no click
			// listener.
			if (!"".equals(r.callejero)) {
				imageVerMapa.setOnClickListener(this);
				txtVerMapa.setOnClickListener(this);
				UtilView.subrayarTexto(txtVerMapa);
			} else {
				llVerMapa.setVisibility(View.GONE);
			}

			// These clicks are handled in onClickEspecifico, which also checks that the clicked
			// field is not empty before acting.
			txtTelefono.setOnClickListener(this);
			txtEmail1.setOnClickListener(this);
			txtEmail2.setOnClickListener(this);
		}

		setOpcionActivaMenuPrincipal("INFO_GENERAL",
				"WIFI / DETALLE");
	}

	@Override
	protected void onClickEspecifico(View view) {
		// A phone or email view with empty text does nothing when clicked, since each branch
		// requires non-empty text.
		if (view.getId() == R.id.txt_wifi_det_telefono
				&& !"".equals(txtTelefono.getText().toString())) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(
							"¿Deseas llamar al teléfono "
									+ txtTelefono.getText() + "?")
					.setPositiveButton("SI",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The worker thread only posts llamarTelefono back to
									// aHandler, so startActivity runs on the main thread.
									Thread aThread = new Thread(new Runnable() {
										public void run() {
											aHandler.post(llamarTelefono);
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
		} else if (view.getId() == R.id.txt_wifi_det_email
				&& !"".equals(txtEmail1.getText().toString())) {

			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("¿Deseas enviar un email?")
					.setPositiveButton("SI",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Same pattern as the phone branch: the confirmed action is
									// posted to the main thread via aHandler.
									Thread aThread = new Thread(new Runnable() {
										public void run() {
											aHandler.post(enviarEmail);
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
		} else if (view.getId() == R.id.txt_wifi_det_email2
				&& !"".equals(txtEmail2.getText().toString())) {

			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("¿Deseas enviar un email?")
					.setPositiveButton("SI",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Thread aThread = new Thread(new Runnable() {
										public void run() {
											aHandler.post(enviarEmail2);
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
		} else if (view.getId() == R.id.wifi_det_ver_mapa_imagen
				|| view.getId() == R.id.wifi_det_ver_mapa_texto) {
			// Checked again here because this method reads r directly rather than relying only on
			// the row having been hidden.
			if (r.callejero != null && !"".equals(r.callejero)) {
				// The callejero string is parsed as a URI and opened with ACTION_VIEW by whatever
				// app handles it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse(r.callejero));
				startActivity(i);
			}
		}
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.wifi_detalle;
	}

	@Override
	protected void bindPlantillaEspecifica() {

		txtNombre = (TextView) findViewById(R.id.txt_wifi_det_nombre);
		txtDireccion = (TextView) findViewById(R.id.txt_wifi_det_direccion);
		txtTelefono = (TextView) findViewById(R.id.txt_wifi_det_telefono);
		txtEmail1 = (TextView) findViewById(R.id.txt_wifi_det_email);
		txtTituloEmail2 = (TextView) findViewById(R.id.txt_wifi_det_titulo_email2);
		txtEmail2 = (TextView) findViewById(R.id.txt_wifi_det_email2);
		llVerMapa = findViewById(R.id.wifi_det_ver_mapa);
		imageVerMapa = (ImageView) findViewById(R.id.wifi_det_ver_mapa_imagen);
		txtVerMapa = (TextView) findViewById(R.id.wifi_det_ver_mapa_texto);
		txtHorario = (WebView) findViewById(R.id.texto_horarios);

	}

	/**
	 * Builds the number from the text currently shown. For example, "912345678" becomes
	 * "tel:912345678", and ACTION_CALL dials it directly without showing the dialer first.
	 */
	final Runnable llamarTelefono = new Runnable() {
		public void run() {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ txtTelefono.getText()));
			startActivity(intent);
		}
	};

	/**
	 * Sends an ACTION_SEND with the first address as the only EXTRA_EMAIL entry and text/plain
	 * type. It goes through a chooser so the user picks the app.
	 */
	final Runnable enviarEmail = new Runnable() {
		public void run() {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] addressing = new String[] {
					txtEmail1.getText().toString() };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addressing);
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	};

	/**
	 * Same as enviarEmail but takes the address from txtEmail2.
	 */
	final Runnable enviarEmail2 = new Runnable() {
		public void run() {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] addressing = new String[] {
					txtEmail2.getText().toString() };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addressing);
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	};

}
