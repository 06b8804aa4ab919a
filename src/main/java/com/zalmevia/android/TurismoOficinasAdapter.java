/*
 * Adapts TurismoOficinasVO entries to list rows that show an image and a name. getView takes the
 * entry at the given position from the list passed to the constructor. It fills a recycled or
 * newly inflated row, and loads the image through ActivityGeneral.cargarImagenLista from the
 * OficinasTurismo folder under the app files path, using the office codigo as the file name.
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

/**
 * Builds the rows of the tourist office list: image and name.
 */
public class TurismoOficinasAdapter extends ArrayAdapter<TurismoOficinasVO> {

    private final String TAG = TurismoOficinasAdapter.class.getSimpleName();

    private ArrayList<TurismoOficinasVO> mList;
    private Context mContext;

    public TurismoOficinasAdapter(Context context, int textViewResourceId,
                                   ArrayList<TurismoOficinasVO> list) {
        super(context, textViewResourceId, list);
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // Count and items come from the constructor's list, so they follow whatever that list
        // holds when asked.
        return mList.size();
    }

    @Override
    public TurismoOficinasVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Recycled rows are reused. A new row is inflated only when there is none.
        if (view == null) {

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.turismo_oficinas_lista_linea, null);
        }

        TurismoOficinasVO registro = mList.get(position);
        // A null entry leaves the recycled or newly inflated row unchanged.
        if (registro != null) {

            //Imagen del registro
            ImageView image = (ImageView) view.findViewById(R.id.lst_turismo_oficinas_image);
            // The image path is the files path plus "OficinasTurismo/" plus codigo. A codigo of
            // "12", for example, ends the path in OficinasTurismo/12.
            ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "OficinasTurismo/" + registro.codigo);

            //Nombre
            TextView nombre = (TextView) view.findViewById(R.id.lst_turismo_oficinas_nombre);
            // The name is set only when the row layout holds that TextView.
            if (nombre != null) nombre.setText(registro.nombre);
        }

        return view;
    }
}
