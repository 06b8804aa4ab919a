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

/**
 * List of the current season's events. The parsed list is cached in the static aRegistros, shared
 * by every instance and checked by Turismo before opening this screen.
 */
public class TurismoCTTemporadaLista extends ActivityGeneral {

    private final String TAG = TurismoCTTemporadaLista.class.getSimpleName();

    /**
     * Null means not loaded. getListaRegistros only parses the XML while this is null, so setting
     * it to null is what forces a reload.
     */
    static ArrayList<TurismoCTTemporadaVO> aRegistros = null;

    ListView listView;
    TextView txtFechaActualizacion;

    ScrollView viewPrincipal;
    View vGeneral;
    View vProgress;

    //Botones de la cabecera
    ImageView bbActualizar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater li = getLayoutInflater();
        LinearLayout ll;

        //Cogemos el layout raiz de la plantilla general, le añadimos el layout de la especifica,
        //y este último le añadimos a su vez el layout de la fecha de actualizacion
        LinearLayout llPrincipal = (LinearLayout) findViewById(R.id.llPrincipal);
        // Order matters: llFechaActualizacion is looked up after the specific layout has been
        // added to llPrincipal.
        li.inflate(getResources().getLayout(R.layout.turismo_ct_temporada_lista), llPrincipal);

        ll = (LinearLayout) findViewById(R.id.llFechaActualizacion);
        li.inflate(getResources().getLayout(R.layout.fecha_actualizacion), ll);

        ll = (LinearLayout) findViewById(R.id.viewProgreso);
        li.inflate(getResources().getLayout(R.layout.actualizando_datos), ll);

        viewPrincipal = (ScrollView) findViewById(R.id.svPrincipal);
        vGeneral = findViewById(R.id.viewGeneral);
        vProgress = findViewById(R.id.viewProgreso);

        txtFechaActualizacion = (TextView) findViewById(R.id.txt_fecha_actualizacion);
        bbActualizar = (ImageView) findViewById(R.id.imgBtnRefrescarCab);

        bbActualizar.setOnClickListener(this);

        //Mostramos la fecha de actualización de los registros
        txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CT_TEMPORADA"));

        // The template's scroll view is hidden. The list lives in llPrincipal, because the
        // specific template is the empty layout.
        viewPrincipal.setVisibility(View.GONE);
        llPrincipal.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_ct_temporada);

        this.setOpcionActivaMenuPrincipal("TURISMO", "TURISMO / CT EN TEMPORADA");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs every time the screen becomes visible. It reloads from the server when the
        // configuration has changed; otherwise it shows what is stored.
        if (this.tieneQueActualizarContenidos()) {
            this.aHandler.post(refrescarPantalla);
        } else {
            this.aHandler.post(mostrarDatosEspere);
        }
    }

    /**
     * Genera el listado de Registros
     */
    private void generarListaRegistros() {

        txtFechaActualizacion.setText("Actualizado: " + getFechaActualizacionContenidoString("CT_TEMPORADA"));

        // If the static aRegistros is already set, this returns the cached list without reading
        // the XML again. The local keeps a list read with errors out of the cache.
        ArrayList<TurismoCTTemporadaVO> aRegistros = getListaRegistros();

        TurismoCTTemporadaAdapter adapter = new TurismoCTTemporadaAdapter(this, R.layout.turismo_ct_temporada_lista_linea, aRegistros);

        if (this.listView != null) {
            this.listView.setAdapter(adapter);

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                    TurismoCTTemporadaVO registro = (TurismoCTTemporadaVO) listView.getItemAtPosition(pos);

                    //Construimos el Intent para llamar a la Actividad detalle y le enviamos los datos necesarios
                    Intent intent = new Intent(TurismoCTTemporadaLista.this, TurismoCTTemporadaDetalle.class);
                    // Sent as a long because the detail screen reads it with getLong.
                    intent.putExtra("id", registro.id);
                    intent.putExtra("nombre", registro.nombre);
                    intent.putExtra("fechas", registro.fechaDesde + " - " + registro.fechaHasta);
                    // The season name comes from the last tieneQueActualizarContenidos call, not
                    // from the row.
                    intent.putExtra("temporada", ctTemporadaNombre);
                    intent.putExtra("tipo", registro.tipo);
                    intent.putExtra("descripcion", registro.descripcion);
                    TurismoCTTemporadaLista.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Comprobamos si tenemos que actualizar o no los contenidos
     */
    protected boolean tieneQueActualizarContenidos() {

        // The configuration is fetched first when no version is known yet, so the parameters read
        // below are current.
        if ("".equals(ultimaVersionDisponible)) {
            refrescarContenidos("CONFIGURACION");
        }

        // A missing or non-numeric max id becomes -1.
        long idMaxCTTemporadaBBDD = UtilNumeros.strToLongDef(getParametroConfiguracion("ct_temporada.max"), -1L);

        ctTemporadaNombre = getParametroConfiguracion("ct_temporada");
        ctTemporadaPeriodo = getParametroConfiguracion("ct_temporada_periodo");

        // Any difference in season name, period or max id against the last downloaded values
        // forces a refresh. For example, a max id of 120 against a downloaded 118 means new
        // events.
        boolean bActualizar = !(ctTemporadaNombre.equals(ultimaCTTemporadaDisponible)
                                && ctTemporadaPeriodo.equals(ultimaCTTemporadaPeriodoDisponible)
                                && idMaxCTTemporadaBBDD == idMaxCTTemporadaDisponible);

        return bActualizar;
    }

    /**
     * Final de la actualizacion, ocultamos la barra de progreso y mostramos el listado de registros
     */
    public final void finalActualizacion() {

        if (codErrorRefrescarDatos == "ERROR") {
            Toast.makeText(this, R.string.error_actualizacion, Toast.LENGTH_LONG).show();
        }

        this.vProgress.setVisibility(View.GONE);
        // The list and the refresh button are shown again even after an error.
        this.listView.setVisibility(View.VISIBLE);
        this.bbActualizar.setVisibility(View.VISIBLE);
    }


    //Recogemos los Handlers a ejecutar en un hilo externo

    final Handler aHandler = new Handler();

    /**
     * Muestra los datos en una pantalla de espere
     */
    final Runnable mostrarDatosEspere = new Runnable() {
        public void run() {

            // With no cached list, the controls are hidden but no progress view is shown.
            if (aRegistros == null) {
                //Hacemos invisible todos los elementos y ocultamos la View de Progreso
                bbActualizar.setVisibility(View.INVISIBLE);
                vProgress.setVisibility(View.GONE);
                listView.setVisibility(View.INVISIBLE);
                vGeneral.refreshDrawableState();
            }

            // This thread only posts updateResults back to aHandler, so the list building and the
            // XML parse run on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    aHandler.post(updateResults);
                }
            }).start();
        }
    };

    /**
     * Lanza el hilo para actualizar los datos
     */
    final Runnable refrescarPantalla = new Runnable() {
        // The visibility changes run on the main thread. Only the download and the file deletion
        // run in the new thread.
        public void run() {

            //Hacemos invisible todos los elementos y mostramos La View de Progreso
            bbActualizar.setVisibility(View.INVISIBLE);
            vProgress.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            vGeneral.refreshDrawableState();
            // Se vacía la caché para que updateResults lea el fichero recién descargado.
            aRegistros = null;

            new Thread(new Runnable() {
                public void run() {

                    //Recargamos los datos; refrescarContenidos borra el directorio de los ficheros
                    //cuando ya ha leído la respuesta, así que una descarga fallida los conserva
                    refrescarContenidos("CT_TEMPORADA");
                    aHandler.post(updateResults);
                }
            }).start();
        }
    };

    /**
     * Genera la lista de registros
     */
    final Runnable updateResults = new Runnable() {
        public void run() {

            // The adapter must be in place before finalActualizacion makes the list visible.
            generarListaRegistros();
            finalActualizacion();
        }
    };

    /**
     * Enlaza los componentes de la plantilla específica que estamos cargando
     */
    @Override
    protected void bindPlantillaEspecifica() {
    }

    /**
     * Devuelve el id del layout que contiene la vista con la plantilla específica
     */
    @Override
    protected int getIdPlantillaEspecifica() {
        // An empty template; the real layout is inflated by hand in onCreate.
        return R.layout.vacio;
    }

    /**
     * Manejamos los eventos click de las pulsaciones sobre los botones de la vista
     * @param view
     */
    @Override
    protected void onClickEspecifico(View view) {

        if (view.getId() == R.id.imgBtnRefrescarCab) {

            // When offline, only a warning is shown and no dialog opens.
            if (!isOnline()) {
                this.avisarOffLine();
            } else {
                Dialog dialog = new AlertDialog.Builder(this)
                        .setTitle("¿Actualizar datos?")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                new Thread(new Runnable() {
                                    public void run() {
                                        aRegistros = null;    //Forzamos a que se carguen de nuevo
                                        aHandler.post(refrescarPantalla);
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
    }

    /**
     * Recupera la lista de registros a mostrar en la pantalla
     */
    private ArrayList<TurismoCTTemporadaVO> getListaRegistros() {

        //Si el listado de registros no se ha creado, lo generamos
        if (aRegistros == null) {

            // The list exists before parsing. On a parse error what was read is shown but not
            // cached, so the next start reads the file again.
            aRegistros = new ArrayList<TurismoCTTemporadaVO>();

            try{
                DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dBF.newDocumentBuilder();

                String pathXML = getPathFicherosAplicacion() + "CTTemporada.xml";

                Document dom = builder.parse(new File(pathXML));

                Element root = dom.getDocumentElement();
                // Matches "evento" elements at any depth under the root.
                NodeList items = root.getElementsByTagName("evento");
                for (int iNoticia = 0; iNoticia < items.getLength(); iNoticia++) {
                    Node item = items.item(iNoticia);
                    HashMap<String, String> propiedades;
                    propiedades = getPropiedadesNodoXML(item);

                    long id = UtilNumeros.strToLongDef(propiedades.get("id"), -1L);
                    // Entries whose id is missing or not numeric (-1) are skipped. An id of 0 is
                    // kept.
                    if (id > -1) {
                        TurismoCTTemporadaVO registro = new TurismoCTTemporadaVO();
                        registro.id = id;
                        registro.nombre = propiedades.get("nombre");
                        registro.tipo = propiedades.get("tipo");
                        registro.fechaDesde = propiedades.get("fecha_desde");
                        registro.fechaHasta = propiedades.get("fecha_hasta");
                        registro.descripcion = propiedades.get("descripcion");

                        aRegistros.add(registro);
                    }
                }

            }catch (Exception e) {
                ArrayList<TurismoCTTemporadaVO> leidos = aRegistros;
                aRegistros = null;
                return leidos;
            }
        }

        return aRegistros;
    }

}
