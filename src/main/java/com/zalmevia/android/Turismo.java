/*
 * Shows the tourism menu: eleven image buttons, each of which opens a different screen through an
 * Intent when tapped. getIdPlantillaEspecifica, bindPlantillaEspecifica and onClickEspecifico
 * override hooks of ActivityGeneral: the first names the layout, the second finds the button
 * views, and the third decides which screen a tap opens. onCreate registers the buttons only after
 * super.onCreate, so the fields must already be bound by then. Two buttons show a wait toast when
 * their target's static list is still null but open the screen anyway, and the back key becomes a
 * jump to the main menu.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class Turismo extends ActivityGeneral {

    private final String TAG = Turismo.class.getSimpleName();

    //Botones de la pantalla específica
    ImageView bbPlayas;
    ImageView bbDondeComer;
    ImageView bbDondeDormir;
    ImageView bbCTTemporada;
    ImageView bbQueTeApetece;
    ImageView bbRutas;
    ImageView bbCastillos;
    ImageView bbPuertoCulturas;
    ImageView bbGastronomia;
    ImageView bbOficinasTurismo;
    ImageView bbHorarios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setOpcionActivaMenuPrincipal("TURISMO", "TURISMO");

        //Registramos los botones para gestionar sus pulsaciones
        bbPlayas.setOnClickListener(this);
        // The activity itself is the listener for all eleven buttons, so a single handler tells
        // them apart by view id; each call needs its field already set, otherwise it throws a
        // NullPointerException.
        bbDondeComer.setOnClickListener(this);
        bbDondeDormir.setOnClickListener(this);
        bbCTTemporada.setOnClickListener(this);
        bbQueTeApetece.setOnClickListener(this);
        bbRutas.setOnClickListener(this);
        bbCastillos.setOnClickListener(this);
        bbGastronomia.setOnClickListener(this);
        bbPuertoCulturas.setOnClickListener(this);
        bbOficinasTurismo.setOnClickListener(this);
        bbHorarios.setOnClickListener(this);
    }

    /**
     * Enlaza los componentes de la plantilla específica que estamos cargando
     */
    @Override
    protected void bindPlantillaEspecifica() {
        // Every id must exist in the layout returned by getIdPlantillaEspecifica; findViewById
        // returns null for a missing id, and the matching registration in onCreate then fails.
        bbPlayas = (ImageView) findViewById(R.id.imgBtnTurismoPlayas);
        bbDondeComer = (ImageView) findViewById(R.id.imgBtnTurismoDondeComer);
        bbDondeDormir = (ImageView) findViewById(R.id.imgBtnTurismoDondeDormir);
        bbCTTemporada = (ImageView) findViewById(R.id.imgBtnTurismoCartagenaEnTemporada);
        bbQueTeApetece = (ImageView) findViewById(R.id.imgBtnTurismoQueTeApetece);
        bbRutas = (ImageView) findViewById(R.id.imgBtnTurismoItinerariosTuristicos);
        bbCastillos = (ImageView) findViewById(R.id.imgBtnTurismoCastillos);
        bbGastronomia = (ImageView) findViewById(R.id.imgBtnTurismoGastronomia);
        bbPuertoCulturas = (ImageView) findViewById(R.id.imgBtnCartagenaPuertoCulturas);
        bbOficinasTurismo = (ImageView) findViewById(R.id.imgBtnTurismoOficinas);
        bbHorarios = (ImageView) findViewById(R.id.imgBtnHorarios);
    }

    /**
     * Devuelve el Id del layout que vamos a mostrar en esta pantalla específica
     */
    @Override
    protected int getIdPlantillaEspecifica() {
        return R.layout.turismo;
    }

    /**
     * Gestionamos las pulsaciones sobre los botones de esta vista
     * @param view
     */
    @Override
    protected void onClickEspecifico(View view) {

        Intent intent;

        // Ids are compared one by one; a view whose id matches none of the eleven buttons falls
        // through and nothing is started.
        if (view.getId() == R.id.imgBtnTurismoPlayas) {
            // A null static list means the beaches have not been loaded yet; the toast only asks
            // the user to wait, and the screen is opened in either case.
            if (PlayasLista.aPlayas == null) {
                Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
            }
            intent = new Intent(this, PlayasLista.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoDondeComer) {
            intent = new Intent(this, TurismoDondeComer.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoDondeDormir) {
            intent = new Intent(this, TurismoDondeDormir.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoCartagenaEnTemporada) {
            intent = new Intent(this, TurismoCTTemporadaLista.class);
            // Same check as for the beaches, made against the cached season events of
            // TurismoCTTemporadaLista; building the Intent before the check changes nothing.
            if (TurismoCTTemporadaLista.aRegistros == null) {
                Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_SHORT).show();
            }
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoQueTeApetece) {
            intent = new Intent(this, TurismoQueTeApetece.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoItinerariosTuristicos) {
            intent = new Intent(this, TurismoRutas.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoCastillos) {
            intent = new Intent(this, TurismoCastillosLista.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoGastronomia) {
            intent = new Intent(this, TurismoGastronomiaLista.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnCartagenaPuertoCulturas) {
            intent = new Intent(this, PuertoCulturasPrincipal.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnTurismoOficinas) {
            intent = new Intent(this, TurismoOficinasLista.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imgBtnHorarios) {
            intent = new Intent(this, TurismoHorariosLista.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bEjecutarNormal = true;

        // Back does not close this screen: it starts the main menu and marks the event as handled,
        // while every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MenuPrincipal.class);
            startActivity(intent);
            bEjecutarNormal = false;
        }

        if (bEjecutarNormal) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Returning true consumes the key, so the inherited back handling does not also run.
            return true;
        }
    }
}
