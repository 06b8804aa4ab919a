/*
 * Shows the details of one eating place picked on the list screen, reading the record by position
 * from the static TurismoDondeComerLista.listView. If that list no longer exists, it closes at
 * once. The name, locality, image and contact fields are filled in, and each non-empty contact
 * field becomes a tappable link. onClickEspecifico asks for confirmation in a dialog and then
 * posts one of the Runnables on aHandler. Those Runnables start a phone call, a browser, a mail
 * chooser or a maps search. The map row skips the dialog and opens the record's callejero URI
 * directly.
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

public class TurismoDondeComerDetalle extends ActivityGeneral {

	TextView 		txtNombre;
	TextView 		txtLocalidad;
	TextView 		txtDireccion;
	ImageView 		image;
	TextView 		txtTelefono;
	TextView 		txtEmail;
	TextView 		txtWeb;
	View 			llVerMapa;
	ImageView 		imageVerMapa;
	TextView 		txtVerMapa;
	

	/**
	 * Record taken from the list adapter in onCreate; the map click handler reads its callejero
	 * again later.
	 */
	TurismoDondeComerVO r;
	
	private final String TAG = TurismoDondeComerDetalle.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
	    if(extras != null){
	    	// The position is an index into the list screen's adapter, so it only finds the tapped
	    	// record while that adapter still holds the same list.
	    	int position = extras.getInt("position");
	    	// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
	    	// cierra y se vuelve a la lista, que Android crea de nuevo
	    	if(TurismoDondeComerLista.listView == null){
	    		finish();
	    		return;
	    	}
	    	r = (TurismoDondeComerVO) TurismoDondeComerLista.listView.getItemAtPosition(position);
	    	txtNombre.setText(r.nombre);
	    	txtLocalidad.setText(r.localidad);
	    	// The image file is named after the record id inside DondeComer/, e.g. id 42 reads
	    	// <files path>DondeComer/42; a missing or undecodable file makes decodeFile return
	    	// null, so no image is shown.
	    	image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion() + "DondeComer/" + r.id));
	    	txtDireccion.setText(r.direccion);
	    	
	    	
	    	// Underlining marks the field as a link, and the same is done for phone, email and
	    	// web.
	    	UtilView.subrayarTexto(txtDireccion);
	    	
	    	txtTelefono.setText(r.telefono);
	    	UtilView.subrayarTexto(txtTelefono);
	    	
	    	txtEmail.setText(r.email);
	    	UtilView.subrayarTexto(txtEmail);

	    	txtWeb.setText(r.web);
	    	UtilView.subrayarTexto(txtWeb);
	    	
	    	// The img_donde_comer_det_q image is shown only when tiene_q is exactly "S"; any other
	    	// value, including null, hides it.
	    	UtilView.cambiarVisibilidadView(findViewById(R.id.img_donde_comer_det_q), ("S".equals(r.tiene_q))?View.VISIBLE:View.GONE);
	    	
	    	// The list screen passes callejero through UtilString.noNull; an empty value hides the
	    	// whole map row, and its image and label then get no click listener.
	    	if("".equals(r.callejero)){
	    		llVerMapa.setVisibility(View.GONE);
	    	}else{
	    		imageVerMapa.setOnClickListener(this);
	    		txtVerMapa.setOnClickListener(this);
	    		UtilView.subrayarTexto(txtVerMapa);
	    	}
	    	
	    	// These listeners are attached even to empty fields; onClickEspecifico ignores taps
	    	// whose text is empty.
	    	txtDireccion.setOnClickListener(this);
	    	txtTelefono.setOnClickListener(this);
	    	txtWeb.setOnClickListener(this);
	    	txtEmail.setOnClickListener(this);
	    }
		
        // Breadcrumb built from the localizacion extra the list passes, e.g. "Ciudad" gives
        // TURISMO / DONDE COMER / CIUDAD / DETALLE.
        setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / DONDE COMER / " + extras.getString("localizacion").toUpperCase() + " / DETALLE" );

	}

	/**
	 * Looks up this screen's views into the fields; onCreate uses them right after super.onCreate,
	 * so they must be bound by then.
	 */
	@Override
	protected void bindPlantillaEspecifica() {
    	txtNombre = (TextView) findViewById(R.id.txt_donde_comer_det_nombre);
    	txtLocalidad = (TextView) findViewById(R.id.txt_donde_comer_det_localidad);
    	image = (ImageView) findViewById(R.id.img_donde_comer_det_imagen);
    	txtDireccion = (TextView) findViewById(R.id.txt_donde_comer_det_direccion);
    	txtTelefono = (TextView) findViewById(R.id.txt_donde_comer_det_telefono);
    	txtEmail = (TextView) findViewById(R.id.txt_donde_comer_det_email);
    	txtWeb = (TextView) findViewById(R.id.txt_donde_comer_det_web);
    	llVerMapa = findViewById(R.id.donde_comer_det_ver_mapa);
    	imageVerMapa = (ImageView) findViewById(R.id.donde_comer_det_ver_mapa_imagen);
    	txtVerMapa = (TextView) findViewById(R.id.donde_comer_det_ver_mapa_texto);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
        return R.layout.turismo_donde_comer_detalle;
	}

	/**
	 * Chooses an action by the id of the tapped view. Phone, web, email and address only react
	 * when their text is non-empty and ask SI/NO first. The map row acts immediately.
	 */
	@Override
	protected void onClickEspecifico(View view) {
		//TELEFONO
        if(view.getId() == R.id.txt_donde_comer_det_telefono && !("".equals(txtTelefono.getText().toString()))){
			Dialog dialog = new AlertDialog.Builder(TurismoDondeComerDetalle.this)
			.setTitle("¿Deseas llamar al teléfono " + txtTelefono.getText() + "?")
			.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The worker thread only posts the Runnable back to aHandler, so the intent is
					// started on the thread that owns the handler; the same pattern repeats for
					// web, email and address.
					new Thread (new Runnable() {
					@Override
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
			dialog.show();
		//WEB
        }else if(view.getId() == R.id.txt_donde_comer_det_web && !("".equals(txtWeb.getText().toString()))){
			Dialog dialog = new AlertDialog.Builder(TurismoDondeComerDetalle.this)
			.setTitle("¿Deseas acceder a la página web?")
			.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread (new Runnable() {
					@Override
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
			dialog.show();
		//Email
        }else if(view.getId() == R.id.txt_donde_comer_det_email && !("".equals(txtEmail.getText().toString()))){
			Dialog dialog = new AlertDialog.Builder(TurismoDondeComerDetalle.this)
			.setTitle("¿Deseas enviar un email?")
			.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread (new Runnable() {
					@Override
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
			dialog.show();
		//VER MAPA
        }else if(view.getId() == R.id.donde_comer_det_ver_mapa_imagen || view.getId() == R.id.donde_comer_det_ver_mapa_texto){
        	if(r.callejero!= null && !"".equals(r.callejero)){
    	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.callejero));
    	        startActivity(i);
        	}
        //MAPA
        }else if(view.getId() == R.id.txt_donde_comer_det_direccion && !("".equals(txtDireccion.getText().toString()))){
			Dialog dialog = new AlertDialog.Builder(TurismoDondeComerDetalle.this)
			.setTitle("¿Deseas localizar la dirección en un mapa?")
			.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread (new Runnable() {
					@Override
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
			dialog.show();	        
        }
		
	}

	/**
	 * Created while the activity is constructed, so it is tied to the main looper and every posted
	 * Runnable runs on the UI thread.
	 */
	final Handler aHandler = new Handler();
		

	/**
	 * ACTION_CALL dials immediately, without the dialer's own confirmation, which is why the tap
	 * goes through the SI/NO dialog; the call needs the CALL_PHONE permission, or startActivity
	 * throws a SecurityException.
	 */
	final Runnable llamarTelefono = new Runnable(){
		public void run() {
	    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+txtTelefono.getText()));
	    	startActivity(intent);
		}
	};
	
	/**
	 * The shown address gets ", Cartagena, España" appended and is URL-encoded, e.g. "Calle Mayor
	 * 5" becomes q=Calle%20Mayor%205%2C%20Cartagena%2C%20Espa%C3%B1a.
	 */
	final Runnable abrirPaginaWebDireccion = new Runnable(){
		public void run() {
	    	Intent i = new Intent(Intent.ACTION_VIEW, 
	    			Uri.parse("http://maps.google.es/maps?q=" + Uri.encode(txtDireccion.getText().toString() + ", Cartagena, España")));
	    	startActivity(i);
		}
	};

	final Runnable abrirPaginaWeb = new Runnable(){
		public void run() {
	    	// The web text is used as the URI as it was displayed; one without a scheme
	    	// (www.ejemplo.es) is opened as http, which a browser handles.
	    	Uri web = Uri.parse(txtWeb.getText().toString());
	    	Intent i = new Intent(Intent.ACTION_VIEW, web.getScheme() == null ? Uri.parse("http://" + web) : web);
	        startActivity(i);
		}
	};
	/**
	 * EXTRA_EMAIL expects a String array, so the single displayed address is wrapped in one; the
	 * chooser titled "Send mail..." lists the apps that accept a text/plain ACTION_SEND.
	 */
	final Runnable enviarEmail = new Runnable(){
		public void run() {
	     	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	String aEmailList[] = { txtEmail.getText().toString() };
	    	
	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
	    	emailIntent.setType("text/plain");
	    	TurismoDondeComerDetalle.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	};
}
