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
 * Adaptador para el listado de GASTRONOMÍA
 */
public class TurismoGastronomiaAdapter extends ArrayAdapter<TurismoGastronomiaVO> {

	private final String TAG = TurismoGastronomiaAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<TurismoGastronomiaVO> mList;

	/**
	 * The list is stored as passed in; getCount, getItem and getView read mList directly.
	 */
	public TurismoGastronomiaAdapter(Context context, int textViewResourceId,
			ArrayList<TurismoGastronomiaVO> list) {
		super(context, textViewResourceId, list);

		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TurismoGastronomiaVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// convertView is a recycled row. Image and name are set again on every call, when the
		// record is not null, so reused rows don't keep old values.
		if (view == null) {
			// Se presenta el layout de la fila con sus datos del momento
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.turismo_gastronomia_lista_linea, null);
		}

		TurismoGastronomiaVO registro = mList.get(position);
		if (registro != null) {
			// Se obtiene el ImageView a partir del layout y se le carga la imagen correspondiente
			ImageView image = (ImageView) view.findViewById(R.id.lst_turismo_gastronomia_image);
			// The image file is "Gastronomia/" plus codigo, the same path the detail screen
			// decodes.
			ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "Gastronomia/" + registro.codigo);	

			// Se asigna el nombre del registro al titulo
			TextView txtNombre = (TextView) view.findViewById(R.id.lst_turismo_gastronomia_nombre);
			if (txtNombre != null)
				txtNombre.setText(registro.nombre);
		}

		return view;
	}
}
