/*
 * Runs a full refresh of the app's downloaded content. Each time the screen comes to the
 * foreground with a connection, it asks the user to confirm. A background thread then calls
 * refrescarContenidos for each section in a fixed order and appends each step's error code to
 * codErrorAcumulado. After every step the thread sends aHandler a Message whose arg1 is the status
 * image of the step just finished and whose arg2 is the image of the step now running, and
 * actualizarImagenes swaps those icons on the UI thread. At the end, static list caches are
 * cleared and updateResults shows success or failure, depending on whether codErrorAcumulado
 * stayed empty.
 */
package com.zalmevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The three overrides further down are this screen's hooks into ActivityGeneral: the layout id it
 * shows, the view binding and an empty click handler.
 */
public class Actualizar extends ActivityGeneral {

	private final String TAG = Actualizar.class.getSimpleName();
	
	/**
	 * Built while the activity is constructed on the main thread, so it is tied to the main looper
	 * and handleMessage runs on the UI thread. The worker thread only sends messages and posts
	 * runnables to it and never touches views itself.
	 */
	final RefreshHandler aHandler = new RefreshHandler();
	/**
	 * Concatenation of every step's error code for the current run, reset at the start of each
	 * run. It stays empty only if every step reported an empty string. For example, steps
	 * returning "", "E1", "" give "E1", which selects the error branch in updateResults. A null
	 * code is appended as the text "null", so it also counts as a failure.
	 */
	String codErrorAcumulado = "";
	
	/**
	 * Taken from the launching intent's extras. Only the exact value "S" skips deleting the
	 * previous content folders; a missing extra leaves it null, and the folders are deleted.
	 */
	String redirigidoDesdeConfiguracion;

	// Hilo de la actualización en curso: mientras sigue vivo no se ofrece otra
	Thread hiloActualizacion;

	// Diálogo de confirmación, que se cierra al salir de la pantalla
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Recupero el parametro que indica si esta pantalla me ha llamado desde el menu de config
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			redirigidoDesdeConfiguracion = extras.getString("redirigidoDesdeConfiguracion");
		}
				
		// Each of the two containers gets its own copy of the actualizando_datos layout. Both
		// start invisible and stay that way until the user confirms the update.
		LayoutInflater inflater = getLayoutInflater();		
		LinearLayout llActualizando = (LinearLayout) findViewById(R.id.viewProgreso); // Para las barras
		LinearLayout llActualizandoBottom = (LinearLayout) findViewById(R.id.viewProgresoBottom);
		
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizando);	
		inflater.inflate(getResources().getLayout(R.layout.actualizando_datos), llActualizandoBottom);
		
		llActualizando.setVisibility(View.INVISIBLE);
		llActualizandoBottom.setVisibility(View.INVISIBLE);
				
		// Marks this screen's entry as the active option in the main menu.
		setOpcionActivaMenuPrincipal("ACTUALIZAR", "ACTUALIZAR CONTENIDOS");
	}
	
	/**
	 * The view fields below are filled by bindPlantillaEspecifica. onStart, the dialog buttons and
	 * updateResults all dereference them, so they must be bound before onStart runs.
	 */
	ScrollView viewPrincipal;
	View vGeneral;
	View vProgress;
	View vProgressBottom;
	
	View llItemsActualizacion;
	TextView txtActualizacionTerminada;
	View llActualizacionTerminada;
	View imgOK;
	View imgError;
		
	/**
	 * Receives the per-step progress messages built by the worker thread and hands each one to
	 * actualizarImagenes.
	 */
	class RefreshHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
			actualizarImagenes(msg);
        }

        /**
         * Drops any pending message whose what is 0 before queuing a new delayed one, so at most
         * one such tick waits at a time. Messages made with new Message() also have what 0, so
         * calling this would drop any progress updates still queued.
         */
        public void sleep(long delayMillis) {
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
    /**
     * arg1 is the resource id of the step that just ended and arg2 the id of the step that starts
     * next; -1 in either one means no image to change. For example, the first message (arg1 -1,
     * arg2 imgEstadoActConfigGeneral) only marks the configuration row as current. The last
     * message (arg1 imgEstadoActCalendarioLaboral, arg2 -1) only sets that row to OK or KO.
     */
    private void actualizarImagenes(Message msg){   
    	int itemPasado = msg.arg1;
		int itemSeleccionado = msg.arg2;    
		
		// If the key is missing, the value is null. Null fails the empty-string test below, so the
		// row shows the KO icon.
		String codError = msg.getData().getString("cod_error");	
		
		if (itemPasado != -1){
			ImageView img = (ImageView)findViewById(itemPasado);
			// Only an empty code counts as success; any other text, including "null", shows the KO
			// image.
			if ("".equals(codError)){
				img.setImageDrawable(getResources().getDrawable(R.drawable. img_ok));
			}else{
				img.setImageDrawable(getResources().getDrawable(R.drawable. img_ko));				
			}
		}		
		
		
		// The current-position icon replaces whatever the row showed before. The next message then
		// turns it into OK or KO.
		if (itemSeleccionado != -1){	    	
	    	ImageView img = (ImageView)findViewById(itemSeleccionado);
	    	img.setImageDrawable(getResources().getDrawable(R.drawable.img_posicion));
		}
    }
	
	/**
	 * Caches the views used across the whole run, so the runnables and dialog listeners can reach
	 * them without looking them up again.
	 */
	@Override
	protected void bindPlantillaEspecifica() {

		viewPrincipal = (ScrollView)findViewById(R.id.svPrincipal);		
		
		vGeneral = findViewById(R.id.viewGeneral);
		vProgress = findViewById(R.id.viewProgreso);		
		vProgressBottom = findViewById(R.id.viewProgresoBottom);
		llItemsActualizacion = findViewById(R.id.llItemsActualizacion);
		
		txtActualizacionTerminada = (TextView)findViewById(R.id.txt_actualizacion_terminada);
		llActualizacionTerminada = findViewById(R.id.ll_actualizacion_terminada);
		imgOK = findViewById(R.id.imgOK);
		imgError = findViewById(R.id.imgError);
							
	}
	
	/**
	 * This screen handles no clicks directly; the update is started only through the confirmation
	 * dialog.
	 */
	@Override
	protected void onClickEspecifico(View pView) {
		
	}

	/**
	 * Layout that holds every view bound above, including one status image for each step of the
	 * update.
	 */
	@Override
	protected int getIdPlantillaEspecifica() {		
		return R.layout.actualizar;		
	}

	/**
	 * Posted through aHandler once all steps have run, so these view changes happen on the UI
	 * thread.
	 */
	final Runnable updateResults = new Runnable() {
        public void run() {
        	llActualizacionTerminada.setVisibility(View.VISIBLE);
        	// Success means no step added any text to codErrorAcumulado.
        	if ("".equals(codErrorAcumulado)){
        		imgOK.setVisibility(View.VISIBLE);        		
        		imgError.setVisibility(View.GONE);
        		txtActualizacionTerminada.setTextColor(getResources().getColor(R.color.color_ok));
        		txtActualizacionTerminada.setText("ACTUALIZACIÓN TERMINADA");
        		// The step list is hidden only on success. On failure it stays visible, so the KO
        		// icons show which steps failed.
        		llItemsActualizacion.setVisibility(View.GONE);
        	}else{
        		imgOK.setVisibility(View.GONE);
        		imgError.setVisibility(View.VISIBLE);        		
        		txtActualizacionTerminada.setTextColor(getResources().getColor(R.color.color_ko));
        		txtActualizacionTerminada.setText("SE HAN PRODUCIDO ALGUNOS ERRORES EN LA ACTUALIZACIÓN. VUELVA A INTENTARLO.");
        	}
        	// The progress containers are hidden in both outcomes.
        	vProgress.setVisibility(View.GONE);
        	vProgressBottom.setVisibility(View.GONE);
        }
    };
    
    /**
     * Posted from the worker thread once, right after the RUTAS_TURISTICAS step, so the scroll
     * runs on the UI thread.
     */
    final Runnable scrollBottom = new Runnable() {
        public void run() {
        	// La altura del contenido llega a su final; ScrollView recorta lo que sobra
        	viewPrincipal.scrollTo(0, viewPrincipal.getChildAt(0).getHeight());
        }
    };

	/**
	 * This runs every time the activity comes to the foreground, so the confirmation dialog is
	 * offered again on each return, except while an update is still running.
	 */
	@Override
	protected void onStart(){		
		super.onStart();

		// The offline branch shows only the no-connection message with the error icon; no dialog
		// is built and no thread starts.
		if (!isOnline()){
			// Si no tengo conexion a internet, no deje descargar nada
			vProgress.setVisibility(View.GONE);
			vProgressBottom.setVisibility(View.GONE);
			llItemsActualizacion.setVisibility(View.GONE);
			llActualizacionTerminada.setVisibility(View.VISIBLE);
			
			imgOK.setVisibility(View.GONE);
			imgError.setVisibility(View.VISIBLE);
        	txtActualizacionTerminada.setText("NO SE HA DETECTADO NINGUNA CONEXIÓN A INTERNET. NO SE PUEDEN ACTUALIZAR LOS CONTENIDOS.");
			vProgress.setVisibility(View.GONE);
			vProgressBottom.setVisibility(View.GONE);
		}else if (hiloActualizacion == null || !hiloActualizacion.isAlive()){	
		
			// The toast appears before the dialog, and only when ConfiguracionVO.mostrarImagenes
			// is set.
			if (ConfiguracionVO.mostrarImagenes){
				Toast.makeText(this, R.string.espera_descarga_ficheros,Toast.LENGTH_LONG).show();
			}
			
			// A new dialog is built on each pass. The field keeps only the latest one so that
			// onStop can close it.
			dialog = new AlertDialog.Builder(Actualizar.this)
									    	.setTitle("Se actualizarán todos los contenidos. ¿Continuar?")
									    	.setPositiveButton("SI",new DialogInterface.OnClickListener() {
									
									            // Views are prepared here, on the UI thread, before
									            // the worker starts. After that, the worker can only
									            // reach them through aHandler.
									            public void onClick(DialogInterface dialog, int whichButton) {
									            	imgOK.setVisibility(View.GONE);
									            	imgError.setVisibility(View.GONE);
									            	vProgress.setVisibility(View.VISIBLE);
									    			vProgressBottom.setVisibility(View.VISIBLE);
									    			llItemsActualizacion.setVisibility(View.VISIBLE);
											    	vGeneral.refreshDrawableState();
											    	txtActualizacionTerminada.setText("");
											    	
											    	// The isAlive check in onStart reads this field. It
											    	// becomes true once start is called below and stays
											    	// true until the last step and its posts are done.
											    	hiloActualizacion = new Thread(new Runnable() {
												       
													public void run() {
												       	// Reset at the start of the thread's own run, so
												       	// errors from an earlier run do not carry over.
												       	codErrorAcumulado = "";
												       	
												       	// A fresh Message is built for each send, because a
												       	// message that has been queued cannot be sent again.
												       	Message msg = new Message();
												       	msg.arg1 = -1;
														msg.arg2 = R.id.imgEstadoActConfigGeneral;													
														msg.getData().putString("cod_error", ""); // Forzamos a OK
														aHandler.sendMessage(msg);
												       	
												       	// Actualizo la configuracion general
												       	refrescarContenidos("CONFIGURACION");
												       	// Every step below follows the same pattern: run the
												       	// refresh, append its code, then send a message that
												       	// closes this row and opens the next one. To insert
												       	// a step, point the previous message's arg2 at the
												       	// new row and give the new message that same row as
												       	// arg1; otherwise a row stays showing the
												       	// current-position icon.
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActConfigGeneral;
												       	msg.arg2 = R.id.imgEstadoBorrarContenidoAnterior;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
									        			aHandler.sendMessage(msg);
												       												       
												       	// Borro el contenido anterior
												       	// SOLO SI NO VENGO DE LA CONFIGURACION
												       	if (!"S".equals(redirigidoDesdeConfiguracion)){
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Noticias"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Playas"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "OficinasTurismo"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "DondeComer"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "DondeDormir"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "CTTemporada"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "QueTeApetece"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Rutas"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Castillos"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Gastronomia"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "PuertoCulturas"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "Horarios"));
													       	deleteDirectory(new File(getPathFicherosAplicacion() + "CarteleraCine"));
												       	}
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoBorrarContenidoAnterior;
												       	msg.arg2 = R.id.imgEstadoActNoticias;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												       	
												       	// Actualizo el contenido
												       	refrescarContenidos("NOTICIAS");
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActNoticias;
												       	msg.arg2 = R.id.imgEstadoActTablon;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
									        			aHandler.sendMessage(msg);
											       												       
												       	refrescarContenidos("TABLON");												       	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActTablon;
												       	msg.arg2 = R.id.imgEstadoActPlayas;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
									        			aHandler.sendMessage(msg);
									        			
												       	refrescarContenidos("PLAYAS");												       	
												     	codErrorAcumulado += codErrorRefrescarDatos;
												     	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActPlayas;
												       	msg.arg2 = R.id.imgEstadoActOficinasTurismo;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
									        			aHandler.sendMessage(msg);
									        			
												       	refrescarContenidos("OFICINAS_TURISMO");												       	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActOficinasTurismo;
												       	msg.arg2 = R.id.imgEstadoActDondeComer;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
									        			aHandler.sendMessage(msg);
									        			
												       	refrescarContenidos("DONDE_COMER");
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActDondeComer;
												       	msg.arg2 = R.id.imgEstadoActDondeDormir;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
													    aHandler.sendMessage(msg);
													    											       	
												       	refrescarContenidos("DONDE_DORMIR");
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActDondeDormir;
												       	msg.arg2 = R.id.imgEstadoActCartagenaEnTemporada;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    										       	
												       	refrescarContenidos("CT_TEMPORADA");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActCartagenaEnTemporada;
												       	msg.arg2 = R.id.imgEstadoActQueTeApetece;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    															       	
												       	refrescarContenidos("QUE_APETECE");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActQueTeApetece;
												       	msg.arg2 = R.id.imgEstadoActRutasTuristicas;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    													       	
												     	refrescarContenidos("RUTAS_TURISTICAS");
												     	codErrorAcumulado += codErrorRefrescarDatos;
												     	// The scroll is queued ahead of this step's progress
												     	// message, and the handler runs them in that order.
												     	aHandler.post(scrollBottom);
												     	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActRutasTuristicas;
												       	msg.arg2 = R.id.imgEstadoActCursosFormacion;
												      	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												       	
												       	refrescarContenidos("CURSOS");												       	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActCursosFormacion;
												       	msg.arg2 = R.id.imgEstadoActFarmacias;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    	
												       	refrescarContenidos("FARMACIAS_GUARDIA");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActFarmacias;
												       	msg.arg2 = R.id.imgEstadoActAutobuses;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												    																			    																	    												    								
														refrescarContenidos("AUTOBUSES");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActAutobuses;
												       	msg.arg2 = R.id.imgEstadoActSorteoCasaNino;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												       													       	
												       	refrescarContenidos("CASA_NINO");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActSorteoCasaNino;
												       	msg.arg2 = R.id.imgEstadoActTelefonosInteres;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    	
												       	refrescarContenidos("TELEFONOS_INTERES");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActTelefonosInteres;
												       	msg.arg2 = R.id.imgEstadoActCastillosFortalezas;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												    												       	
												       	refrescarContenidos("CASTILLOS_FORTALEZAS");	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActCastillosFortalezas;
												       	msg.arg2 = R.id.imgEstadoActGastronomia;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												    													       	
												    	refrescarContenidos("GASTRONOMIA");
												    	codErrorAcumulado += codErrorRefrescarDatos;
												    	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActGastronomia;
												       	msg.arg2 = R.id.imgEstadoActIncidenciasTrafico;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    											    												    												    												    													      
												    	refrescarContenidos("INCIDENCIAS_TRAFICO");				
												    	codErrorAcumulado += codErrorRefrescarDatos;
												    	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActIncidenciasTrafico;
												       	msg.arg2 = R.id.imgEstadoActPuertoCulturas;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    													       	
												    	refrescarContenidos("CENTROS_PUERTO_CULTURAS");														    	
												    	codErrorAcumulado += codErrorRefrescarDatos;
												    	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActPuertoCulturas;
												       	msg.arg2 = R.id.imgEstadoActHorarios;
												      	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												       	aHandler.sendMessage(msg);
												       
												       	refrescarContenidos("HORARIOS");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActHorarios;
												       	msg.arg2 = R.id.imgEstadoActCarteleraCine;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    	
												       	refrescarContenidos("CARTELERA_CINE");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActCarteleraCine;
												       	msg.arg2 = R.id.imgEstadoActMercadillos;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);            
												    	
												       	refrescarContenidos("MERCADILLOS");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActMercadillos;
												       	msg.arg2 = R.id.imgEstadoActAparcamientos;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);  
												    											    												    												    																								
														refrescarContenidos("APARCAMIENTOS");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActAparcamientos;
												       	msg.arg2 = R.id.imgEstadoActWifi;
												    	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);  
												    													    												    												    																									
														refrescarContenidos("WIFI");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActWifi;
												       	msg.arg2 = R.id.imgEstadoActCalendarioLaboral;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);  
												    			
												    	refrescarContenidos("CALENDARIO_LABORAL");														    	
												       	codErrorAcumulado += codErrorRefrescarDatos;
												       	msg = new Message();
												       	msg.arg1 = R.id.imgEstadoActCalendarioLaboral;
												       	// arg2 is -1 because no step follows, so no row is
												       	// marked as current after this one.
												       	msg.arg2 = -1;
												       	msg.getData().putString("cod_error", codErrorRefrescarDatos);
												    	aHandler.sendMessage(msg);
												    		
												    	// Se vacían las cachés de las listas para que muestren lo recién descargado.
												    	NoticiasLista.aNoticias = null;
												    	TablonLista.aNoticias = null;
												    	PlayasLista.aPlayas = null;
												    	TurismoDondeComerLista.aRegistrosCiudad = null;
												    	TurismoDondeComerLista.aRegistrosAlrededores = null;
												    	TurismoDondeDormirLista.aRegistrosCiudad = null;
												    	TurismoDondeDormirLista.aRegistrosAlrededores = null;
												    	TurismoCTTemporadaLista.aRegistros = null;
												    	CursosLista.aRegistrosTodos = null;
												    	// Pharmacies are reset through a loaded flag rather
												    	// than a cached list, so the flag is set to false
												    	// instead of null.
												    	FarmaciasLista.cargadosDatos = false;
												    	AutobusesCategoriasLineasLista.aRegistrosPrincipal = null;
												    	PuertoCulturasDetalle.hmRegistros = null;
												    	TurismoHorariosLista.aCentros = null;

												    	// Muestro el resultado final de la actualizacion
												    	aHandler.post(updateResults);
												    					        				    								
													}
												});
												// Started only after the field has been assigned, so
												// onStart cannot see a stale thread while this one
												// is running.
												hiloActualizacion.start();
									            }
									        }).setNegativeButton("NO",new DialogInterface.OnClickListener() {
									
									            // Cancelling shows the cancelled message with the
									            // error icon and hides the progress and item views.
									            // No thread is started, so the next onStart offers
									            // the dialog again.
									            public void onClick(DialogInterface dialog, int whichButton) {
									        		llItemsActualizacion.setVisibility(View.GONE);
									            	vProgress.setVisibility(View.GONE);
									    			vProgressBottom.setVisibility(View.GONE);
									    			llActualizacionTerminada.setVisibility(View.VISIBLE);
									            	imgOK.setVisibility(View.GONE);
									            	imgError.setVisibility(View.VISIBLE);
									            	txtActualizacionTerminada.setText("ACTUALIZACIÓN CANCELADA");
									            }
									        }).create();
									
			// The dialog appears only when the device is online and no update thread is alive.
			dialog.show();
		}
	}

	/**
	 * The worker thread is not stopped here. It keeps running, and while it is alive the next
	 * onStart offers no new dialog.
	 */
	@Override
	protected void onStop(){
		super.onStop();

		// El diálogo abierto se cierra; al volver, onStart ofrece otro
		if (dialog != null) dialog.dismiss();
	}
	
	
}
