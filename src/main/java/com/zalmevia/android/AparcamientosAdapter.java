/*
 * Adapter that draws each AparcamientosVO in the list passed by the caller as one row of
 * aparcamientos_lista_linea. getCount and getItem read that held list directly, so entries the
 * caller changes show on the next redraw; item ids are simply row positions.
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AparcamientosAdapter extends ArrayAdapter<AparcamientosVO> {

	private final String TAG = AparcamientosAdapter.class.getSimpleName();

	private ArrayList<AparcamientosVO> mList;
	private Context mContext;

	public AparcamientosAdapter(Context context, int textViewResourceId, ArrayList<AparcamientosVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AparcamientosVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when no recycled one is given, so every field below has to be
		// set on each call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.aparcamientos_lista_linea, null);
		}

		AparcamientosVO registro = mList.get(position);

		if (registro != null) {

			UtilView.mostrarTextoTextViewControlOcultar((TextView) view.findViewById(R.id.lst_aparcamientos_nombre), registro.nombre, false);
			UtilView.mostrarTextoTextViewControlOcultar((TextView) view.findViewById(R.id.lst_aparcamientos_situacion), registro.situacion, false);
			UtilView.mostrarTextoTextViewControlOcultar((TextView) view.findViewById(R.id.lst_aparcamientos_plazas), registro.plazas, false);
			UtilView.mostrarTextoTextViewControlOcultar((TextView) view.findViewById(R.id.lst_aparcamientos_horario), registro.horario, false);

			// Only an empty string hides the map link; any other value, including one the XML
			// never supplied, takes the visible branch and underlines the link text.
			if (!"".equals(registro.callejero)) {
				// la vista puede venir reciclada de una fila sin mapa
				view.findViewById(R.id.lst_aparcamientos_ver_mapa).setVisibility(View.VISIBLE);
				TextView t = (TextView) view.findViewById(R.id.lst_aparcamientos_ver_mapa_texto);
				UtilView.subrayarTexto(t);
			} else {
				// Hiding here is needed because a recycled row may still show the link from a
				// record that had one.
				view.findViewById(R.id.lst_aparcamientos_ver_mapa).setVisibility(View.GONE);
			}
		}

		return view;
	}
}
