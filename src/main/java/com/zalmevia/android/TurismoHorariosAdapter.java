/*
 * Supplies the rows of the schedules-and-fees list. getView reuses a recycled row view or inflates
 * the row layout, then fills it from the item at that position in the list held by the adapter.
 * Each row shows the item's centro text, and each of three icons only when its flag equals "S".
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptador para el listado de TURISMO / HORARIOS Y TARIFAS
 */
public class TurismoHorariosAdapter extends ArrayAdapter<TurismoHorariosVO> {

	private final String TAG = TurismoHorariosAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * getCount and getItem read this list directly, so they reflect the same list the caller
	 * passed in.
	 */
	private ArrayList<TurismoHorariosVO> mList;

	public TurismoHorariosAdapter(Context context, int textViewResourceId, ArrayList<TurismoHorariosVO> list) {
		super(context, textViewResourceId, list);

		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TurismoHorariosVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			// Se presenta el layout de la fila con sus datos del momento
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.turismo_horarios_lista_linea, null);
		}

		TurismoHorariosVO registro = mList.get(position);
		if (registro != null) {
			// Asignamos el centro al titulo
			TextView txtNombre = (TextView)view.findViewById(R.id.lst_turismo_horarios_nombre);
			UtilView.mostrarTextoTextViewControlOcultar(txtNombre, registro.centro, false);

			// Any value other than exactly "S", including null, hides the icon. Calling equals on
			// the literal avoids a null dereference.
			UtilView.cambiarVisibilidadView(view.findViewById(R.id.lst_horarios_gratis), "S".equals(registro.gratis) ? View.VISIBLE : View.GONE);
			UtilView.cambiarVisibilidadView(view.findViewById(R.id.lst_horarios_accesible), "S".equals(registro.accesible) ? View.VISIBLE : View.GONE);
			UtilView.cambiarVisibilidadView(view.findViewById(R.id.lst_horarios_audioguia), "S".equals(registro.audioguia) ? View.VISIBLE : View.GONE);
		}

		return view;
	}
}
