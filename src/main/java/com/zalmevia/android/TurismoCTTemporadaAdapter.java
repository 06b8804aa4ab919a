/*
 * Fills each row of the season-events list from a list of TurismoCTTemporadaVO, reusing a recycled
 * row when the ListView supplies one and inflating a new one otherwise. Each row gets an image
 * loaded from the application's file directory, keyed by the event id, plus a name, a date range
 * and a type.
 */
package com.zalmevia.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TurismoCTTemporadaAdapter extends ArrayAdapter<TurismoCTTemporadaVO> {

    private final String TAG = TurismoCTTemporadaAdapter.class.getSimpleName();

    private ArrayList<TurismoCTTemporadaVO> mList;
    private Context mContext;

    public TurismoCTTemporadaAdapter(Context context, int textViewResourceId,
                                     ArrayList<TurismoCTTemporadaVO> list) {
        super(context, textViewResourceId, list);
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TurismoCTTemporadaVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position in the list, not the event's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.turismo_ct_temporada_lista_linea, null);
        }

        TurismoCTTemporadaVO registro = mList.get(position);
        // A null entry skips the filling, so a reused row keeps showing the data of whichever
        // event it held before.
        if (registro != null) {

            //Imagen del registro
            ImageView image = (ImageView) view.findViewById(R.id.lst_turismo_ct_temporada_image);
            // For id 42 the path ends in "CTTemporada/42", the same suffix
            // TurismoCTTemporadaDetalle uses for its larger image.
            ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "CTTemporada/" + registro.id);

            //Nombre
            TextView nombre = (TextView) view.findViewById(R.id.lst_turismo_ct_temporada_nombre);
            if (nombre != null) nombre.setText(registro.nombre);

            //Fechas
            TextView fechas = (TextView) view.findViewById(R.id.lst_turismo_ct_temporada_fechas);
            // Dates are joined as text: from "1" and "5" this gives "1 - 5", and a missing date
            // prints as "null" through string concatenation.
            if (fechas != null) fechas.setText(registro.fechaDesde + " - " + registro.fechaHasta);

            //Tipo
            TextView tipo = (TextView) view.findViewById(R.id.lst_turismo_ct_temporada_tipo);
            if (tipo != null) tipo.setText(registro.tipo);
        }

        return view;
    }

    /**
     * Opens the URL's content as a stream and decodes it into a Drawable; any exception is printed
     * and gives null.
     */
    private Drawable loadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }
}
