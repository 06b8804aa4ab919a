/*
 * Adapts a list of AutobusesSublineasVO to list rows that show only the subline nombre. Count,
 * item lookup and row binding all read the list passed to the constructor, and a row's id is its
 * position.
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
 * Builds the rows of the subline list: the subline name.
 */
public class AutobusesSublineasAdapter extends ArrayAdapter<AutobusesSublineasVO> {

	private final String TAG = AutobusesSublineasAdapter.class.getSimpleName();

	private ArrayList<AutobusesSublineasVO> mList;
	private Context mContext;

	public AutobusesSublineasAdapter(Context context, int textViewResourceId, ArrayList<AutobusesSublineasVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AutobusesSublineasVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is used as it is. Only when none is offered is a new row inflated from
		// autobuses_sublineas_lista_linea.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.autobuses_sublineas_lista_linea, null);
		}

		AutobusesSublineasVO registro = mList.get(position);
		// A null entry leaves the row with whatever text it already held, so a recycled row keeps
		// an earlier name.
		if (registro != null) {
			TextView nombre = (TextView) view.findViewById(R.id.autobuses_sublineas_lst_nombre);
			if (nombre != null) nombre.setText(registro.nombre);
		}

		return view;
	}
}
