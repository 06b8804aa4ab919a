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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Detail of one place, opened with "position" and "categoria" extras. Underlined fields start a
 * call, the browser, a map or an email chooser, each after a SI/NO confirmation.
 */
public class TurismoQueTeApeteceDetalle  extends ActivityGeneral {
	@SuppressWarnings("unused")
	private final String TAG = TurismoQueTeApeteceDetalle.class.getSimpleName();
	TurismoQueTeApeteceVO r;
	TextView txtNombre;
	TextView txtCategoria;
	ImageView image;
	TextView txtDireccion;
	TextView txtTelefono;
	TextView txtMovil;
	TextView txtFax;
	TextView txtEmail;
	TextView txtWeb;
	WebView txtDescripcion;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread.
     */
    final Handler aHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Coger el objeto "r"
		Bundle extras = getIntent().getExtras();
		// The item is read back from the list screen's static ListView by position. That ListView
		// must still hold the same items in the same order, and a position out of range throws.
		if (extras != null)
		{
			// Tras restaurar el proceso directamente en este detalle la lista aún no existe: se
			// cierra y se vuelve a la lista, que Android crea de nuevo
			if (TurismoQueTeApeteceLista.listView == null) {
				finish();
				return;
			}
			// Coger el item seleccionado en la lista
			r = (TurismoQueTeApeteceVO) TurismoQueTeApeteceLista.listView.getItemAtPosition(extras.getInt("position"));
			
			// Asignar datos
			txtNombre.setText(r.nombre);
			txtCategoria.setText(extras.getString("categoria"));
			// decodeFile returns null when the file is missing or can't be decoded, which leaves
			// the image empty.
			image.setImageBitmap(BitmapFactory.decodeFile(getPathFicherosAplicacion() + "QueTeApetece/" + r.id));
			txtDireccion.setText(r.direccion);
			// Each field passed to subrayarTexto also gets a click listener below. The fax gets
			// neither.
			UtilView.subrayarTexto(txtDireccion);
			txtTelefono.setText(r.telefono);
			UtilView.subrayarTexto(txtTelefono);
			txtMovil.setText(r.movil);
			UtilView.subrayarTexto(txtMovil);
			txtFax.setText(r.fax);
			txtWeb.setText(r.web);
			UtilView.subrayarTexto(txtWeb);
			txtEmail.setText(r.email);
			UtilView.subrayarTexto(txtEmail);
	        UtilView.mostrarTextoWebViewControlOcultar(txtDescripcion, r.descripcion, true);
			// Asignar a los controles el gestor de teclas
			txtDireccion.setOnClickListener(this);
			txtTelefono.setOnClickListener(this);
			txtMovil.setOnClickListener(this);
			txtWeb.setOnClickListener(this);
			txtEmail.setOnClickListener(this);
		}//if extras
		
		// Example: categoria "Golf" gives the title "TURISMO / QUE TE APETECE / GOLF / DETALLE".
		setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / QUE TE APETECE / " + extras.getString("categoria").toUpperCase() + " / DETALLE");

	}//onCreate
	
	@Override
	protected void bindPlantillaEspecifica(){
		// Asignar a variables los controles
		
		txtNombre = (TextView) findViewById(R.id.txt_que_apetece_det_nombre);
		txtCategoria = (TextView) findViewById(R.id.txt_que_apatece_det_tipo);
		image = (ImageView) findViewById(R.id.img_que_apetece_det_imagen);
		txtDireccion = (TextView) findViewById(R.id.txt_que_apatece_det_direccion);
		txtTelefono = (TextView) findViewById(R.id.txt_que_apatece_det_telefono);
		txtMovil = (TextView) findViewById(R.id.txt_que_apatece_det_movil);
		txtFax = (TextView) findViewById(R.id.txt_que_apatece_det_fax);
		txtEmail = (TextView) findViewById(R.id.txt_que_apatece_det_email);
		txtWeb = (TextView) findViewById(R.id.txt_que_apatece_det_web);
        txtDescripcion = (WebView) findViewById(R.id.txt_que_apatece_det_descripcion);
		
	}//bindPlantillaEspecifica
	
	@Override
	protected int getIdPlantillaEspecifica(){
		return R.layout.turismo_que_apetece_detalle;
	}//getIdPlantillaEspecifica
	
	/**
	 * Every action asks first. Only SI does anything; NO just lets the dialog close.
	 */
	@Override
	protected void onClickEspecifico(View view){
		// Comprobar quien generó el click por su id
		if (view.getId() == R.id.txt_que_apatece_det_telefono && !"".equals(txtTelefono.getText().toString())){
	        //response to click (show dialog that asks you if you want to make the call)
			Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("¿Deseas llamar al teléfono " + txtTelefono.getText() + "?")
		        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                // The worker thread only posts the Runnable back to aHandler. The intent
		                // therefore still starts on the UI thread, and it reads the text field as
		                // it is at that moment.
		                new Thread(new Runnable() {
		                	public void run() {
			            		aHandler.post(llamarTelefono);
		                } }).start();
		            }
		        })
		        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                /* User clicked Cancel */
		            }
		        })
		        .create();
			dialog.show();
		} else
		if (view.getId() == R.id.txt_que_apatece_det_movil && !"".equals(txtMovil.getText().toString())){
	        //response to click (show dialog that asks you if you want to make the call)
			Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("¿Deseas llamar al móvil " + txtMovil.getText() + "?")
		        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                new Thread(new Runnable() {
		                	public void run() {
			            		aHandler.post(llamarMovil);
		                } }).start();
		            }
		        })
		        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                /* User clicked Cancel */
		            }
		        })
		        .create();
			dialog.show();
		} else
		if (view.getId() == R.id.txt_que_apatece_det_web && !"".equals(txtWeb.getText().toString())){
	        //response to click (show dialog that asks you if you want to browser the web page)
			Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("¿Deseas acceder a la página web?")
		        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                new Thread(new Runnable() {
		                	public void run() {
			            		aHandler.post(abrirPaginaWeb);
		                } }).start();
		            }
		        })
		        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                /* User clicked Cancel */
		            }
		        })
		        .create();
			dialog.show();
		} else
		if (view.getId() == R.id.txt_que_apatece_det_email && !"".equals(txtEmail.getText().toString())){
	        //response to click (show dialog that asks you if you want to send a email)
			Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("¿Deseas enviar un email?")
		        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                new Thread(new Runnable() {
		                	public void run() {
			            		aHandler.post(enviarEmail);
		                } }).start();
		            }
		        })
		        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                /* User clicked Cancel */
		            }
		        })
		        .create();
			dialog.show();
		} else
		if (view.getId() == R.id.txt_que_apatece_det_direccion && !"".equals(txtDireccion.getText().toString())){
	        //response to click (show dialog that asks you if you want to show a map)
			Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("¿Deseas localizar la dirección en un mapa?")
		        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                new Thread(new Runnable() {
		                	public void run() {
			            		aHandler.post(abrirPaginaWebDireccion);
		                } }).start();
		            }
		        })
		        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		                /* User clicked Cancel */
		            }
		        })
		        .create();
			dialog.show();
		}
	}//onClickEspecifico
	    
    final Runnable llamarTelefono = new Runnable() {
        public void run() {
			// Open the phone for this number
			Intent dial = new Intent(); 
			// ACTION_CALL places the call directly, without stopping in the dialer, and needs the
			// CALL_PHONE permission. The number is the visible text, so "123 45" becomes "tel:123
			// 45".
			dial.setAction(android.content.Intent.ACTION_CALL); 
			dial.setData(Uri.parse("tel:" + txtTelefono.getText())); 
			startActivity(dial);
        }
    };
    final Runnable llamarMovil = new Runnable() {
        public void run() {
			// Open the phone for this number
			Intent dial = new Intent(); 
			dial.setAction(android.content.Intent.ACTION_CALL); 
			dial.setData(Uri.parse("tel:" + txtMovil.getText())); 
			startActivity(dial);
        }
    };
    /**
     * The address gets the city and country appended and is percent-encoded as UTF-8. For example,
     * "X 1" becomes q=X%201%2C%20Cartagena%2C%20Espa%C3%B1a.
     */
    final Runnable abrirPaginaWebDireccion = new Runnable() {
        public void run() {
			// Open the browser in a map view for this search
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.es/maps?q=" +
								Uri.encode(txtDireccion.getText().toString() + ", Cartagena, España")));
			startActivity(i);    	}
    };
    final Runnable abrirPaginaWeb= new Runnable() {
        // The web field text is used as the URI; one without a scheme (www.ejemplo.es) is
        // opened as http, so that a browser opens it.
        public void run() {
			// Open the browser on this web page
			Uri web = Uri.parse(txtWeb.getText().toString());
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
						web.getScheme() == null ? Uri.parse("http://" + web) : web);
			startActivity(i);    	}
    };
    final Runnable enviarEmail = new Runnable() {
        public void run() {
        	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        	String[] recipients = {txtEmail.getText().toString()};

        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients); 
        	emailIntent.setType("text/plain");
        	
        	// A chooser is shown every time, even when a default mail app is set. The email field
        	// text goes in as the first recipient.
        	startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        }
    };

}//TurismoQueTeApeteceDetalle
