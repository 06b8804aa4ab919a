/*
 * Shows the full details of one lodging place, taking the record from the static
 * TurismoDondeDormirLista.listView at the "position" extra. onCreate relies on the widget fields
 * being set by bindPlantillaEspecifica once super.onCreate returns. Taps on the address, phone,
 * web and email fields ask for confirmation first. On "SI", a short thread posts a Runnable to
 * aHandler, and that Runnable builds the matching Intent and starts it. The map row opens the
 * record's callejero URI straight away, without a dialog.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TurismoDondeDormirDetalle extends ActivityGeneral {
	private final String TAG = TurismoDondeDormirDetalle.class.getSimpleName();
	/**
	 * The record on screen; the click Runnables read the text views rather than this record,
	 * except for callejero.
	 */
	TurismoDondeDormirVO r;
	TextView txtNombre;
	TextView txtTipo;
	TextView txtLocalidad;
	ImageView image;
	TextView txtDireccion;
	TextView txtTelefono;
	TextView txtFax;
	TextView txtEmail;
	TextView txtWeb;
	View llVerMapa;
	ImageView imageVerMapa;
	TextView txtVerMapa;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The same index the list's adapter uses, so getItemAtPosition below returns
			// mList.get(position).
			int position = extras.getInt("position");
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (TurismoDondeDormirLista.listView == null) {
				finish();
				return;
			}
			r = (TurismoDondeDormirVO)TurismoDondeDormirLista.listView.getItemAtPosition(position);
			txtNombre.setText(r.nombre);
			txtLocalidad.setText(r.localidad);
			txtTipo.setText(r.tipo);
			// Same file path as the list row image; if the file is missing or can't be decoded,
			// decodeFile returns null and the image view is left empty.
			image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion()+"DondeDormir/"+r.id));
			txtDireccion.setText(r.direccion);
			UtilView.subrayarTexto(txtDireccion);
			txtTelefono.setText(r.telefono);
			UtilView.subrayarTexto(txtTelefono);
			// Fax is shown only: it gets no underline and no click listener.
			txtFax.setText(r.fax);
			txtEmail.setText(r.email);
			UtilView.subrayarTexto(txtEmail);
			txtWeb.setText(r.web);
			UtilView.subrayarTexto(txtWeb);
			UtilView.cambiarVisibilidadView(findViewById(R.id.img_donde_dormir_det_accesible),("S".equals(r.accesible)) ? View.VISIBLE : View.GONE);
			UtilView.cambiarVisibilidadView(findViewById(R.id.img_donde_dormir_det_q),("S".equals(r.tiene_q)) ? View.VISIBLE : View.GONE);
			
			// An empty callejero hides the whole map row; otherwise both its image and its text
			// open the map.
			if (!"".equals(r.callejero)) {
				imageVerMapa.setOnClickListener(this);
				txtVerMapa.setOnClickListener(this);
				UtilView.subrayarTexto(txtVerMapa);
			} else {
				llVerMapa.setVisibility(View.GONE);
			}
			
			// All four fields get the listener even when empty; onClickEspecifico ignores a tap
			// when the text is empty.
			txtDireccion.setOnClickListener(this);
			txtTelefono.setOnClickListener(this);
			txtWeb.setOnClickListener(this);
			txtEmail.setOnClickListener(this);
		}
		// Example: localizacion "Ciudad" gives "TURISMO / DONDE DORMIR / CIUDAD / DETALLE".
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE DORMIR / "+extras.getString("localizacion").toUpperCase()+" / DETALLE");
	}

	@Override
	protected void bindPlantillaEspecifica() {
		// Looks up every view onCreate fills, from the layout named by getIdPlantillaEspecifica.
		txtNombre = (TextView)findViewById(R.id.txt_donde_dormir_det_nombre);
		txtTipo = (TextView)findViewById(R.id.txt_donde_dormir_det_tipo);
		txtLocalidad = (TextView)findViewById(R.id.txt_donde_dormir_det_localidad);
		image = (ImageView)findViewById(R.id.img_donde_dormir_det_imagen);
		txtDireccion = (TextView)findViewById(R.id.txt_donde_dormir_det_direccion);
		txtTelefono = (TextView)findViewById(R.id.txt_donde_dormir_det_telefono);
		txtFax = (TextView)findViewById(R.id.txt_donde_dormir_det_fax);
		txtEmail = (TextView)findViewById(R.id.txt_donde_dormir_det_email);
		txtWeb = (TextView)findViewById(R.id.txt_donde_dormir_det_web);

		llVerMapa = findViewById(R.id.donde_dormir_det_ver_mapa);
		imageVerMapa = (ImageView)findViewById(R.id.donde_dormir_det_ver_mapa_imagen);
		txtVerMapa = (TextView)findViewById(R.id.donde_dormir_det_ver_mapa_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.turismo_donde_dormir_detalle;
	}

	@Override
	protected void onClickEspecifico(final View view) {
		// The phone dialog is offered only when there is a number to call.
		if (view.getId()==R.id.txt_donde_dormir_det_telefono && !"".equals(txtTelefono.getText().toString())) {
			Dialog dialogo = (new AlertDialog.Builder(this))
				.setTitle("¿Deseas llamar al teléfono "+txtTelefono.getText()+"?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The thread only posts to aHandler, so the Intent itself is started on
						// the thread that owns the handler.
						new Thread(new Runnable() {
							public void run() {
								aHandler.post(llamarTelefono);
							}
						}).start();					
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();			
			dialogo.show();
		} else if (view.getId()==R.id.txt_donde_dormir_det_web && !"".equals(txtWeb.getText().toString())) {
			Dialog dialogo = (new AlertDialog.Builder(this))
				.setTitle("¿Deseas acceder a la página web?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(new Runnable() {
							public void run() {
								aHandler.post(abrirPaginaWeb);
							}
						}).start();					
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();			
			dialogo.show();
		} else	if (view.getId()==R.id.txt_donde_dormir_det_email && !"".equals(txtEmail.getText().toString())) {
			Dialog dialogo = (new AlertDialog.Builder(this))
				.setTitle("¿Deseas enviar un email?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(new Runnable() {
							public void run() {
								aHandler.post(enviarEmail);
							}
						}).start();					
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();			
			dialogo.show();
		} else if ((view.getId()==R.id.donde_dormir_det_ver_mapa_imagen) || (view.getId()==R.id.donde_dormir_det_ver_mapa_texto)) {
			// Checked again here because the listeners are set only when callejero is non-empty.
			if (r.callejero!=null && !"".equals(r.callejero)) { 
		        // The callejero text is used as the URI as it stands, so the app that handles it
		        // depends on its scheme.
		        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(r.callejero));
		        startActivity(i);
			}
		} else 	if (view.getId()==R.id.txt_donde_dormir_det_direccion && !"".equals(txtDireccion.getText().toString())) {
			Dialog dialogo = (new AlertDialog.Builder(this))
				.setTitle("¿Deseas localizar la dirección en un mapa?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(new Runnable() {
							public void run() {
								aHandler.post(abrirPaginaWebDireccion);
							}
						}).start();					
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();			
			dialogo.show();
		}
	}
	
    /**
     * Created during construction with no Looper argument, so it posts to the activity's main
     * thread.
     */
    final Handler aHandler = new Handler();

    final Runnable llamarTelefono = new Runnable() {
    	public void run() {
			// ACTION_CALL places the call directly instead of opening the dialer with the number.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+txtTelefono.getText()));
			startActivity(intent);			
    	}
    };

    final Runnable abrirPaginaWebDireccion = new Runnable() {
    	public void run() {
	        // Example: "Calle Mayor 1" becomes
	        // q=Calle%20Mayor%201%2C%20Cartagena%2C%20Espa%C3%B1a, because Uri.encode escapes
	        // spaces, commas and ñ.
	        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maps.google.es/maps?q="+Uri.encode(txtDireccion.getText().toString()+", Cartagena, España")));
	        startActivity(i);
    	}
    };

    final Runnable abrirPaginaWeb = new Runnable() {
    	public void run() {
	        // The web text is used as the URI as it stands, so its scheme decides which app
	        // handles it; one without a scheme (www.ejemplo.es) is opened as http.
	        Uri web = Uri.parse(txtWeb.getText().toString());
	        Intent i = new Intent(Intent.ACTION_VIEW, web.getScheme() == null ? Uri.parse("http://" + web) : web);
	        startActivity(i);
    	}
    };

    final Runnable enviarEmail = new Runnable() {
    	public void run() {
            // EXTRA_EMAIL must be a String array, so the one address is wrapped in an array of
            // length 1.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            String[] emailTo = {txtEmail.getText().toString()};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
            emailIntent.setType("text/plain");
            // The chooser lets the user pick which app sends the text/plain message.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	}
    };
}
