/*
 * Builds the rows of the castles list from a list of TurismoCastillosVO, following the same
 * pattern as the season-events adapter but with only an image and a name per row. A recycled row
 * is reused when the ListView passes one in.
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TurismoCastillosAdapter extends ArrayAdapter<TurismoCastillosVO> {

    private final String TAG = TurismoCastillosAdapter.class.getSimpleName();

    private ArrayList<TurismoCastillosVO> mList;
    private Context mContext;

    public TurismoCastillosAdapter(Context context, int textViewResourceId,
                                   ArrayList<TurismoCastillosVO> list) {
        super(context, textViewResourceId, list);
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TurismoCastillosVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.turismo_castillos_lista_linea, null);
        }

        TurismoCastillosVO registro = mList.get(position);
        // A null entry leaves a reused row showing its previous castle.
        if (registro != null) {

            //Imagen del registro
            ImageView image = (ImageView) view.findViewById(R.id.lst_turismo_castillos_image);
            // Images are keyed by codigo, not by an id: a castle with codigo "7" reads the file
            // ending in "Castillos/7".
            ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "Castillos/" + registro.codigo);

            //Nombre
            TextView nombre = (TextView) view.findViewById(R.id.lst_turismo_castillos_nombre);
            // The null check lets a row layout without a name view still render.
            if (nombre != null) nombre.setText(registro.nombre);
        }

        return view;
    }
}
