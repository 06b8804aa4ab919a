/*
 * Binds a list of board entries to ListView rows showing headline, summary and a date range built
 * from each entry's yyyyMMdd start and end dates.
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TablonAdapter extends ArrayAdapter<TablonVO>{

	private Context mContext;
	private ArrayList<TablonVO> mList;
	private final String TAG = TablonAdapter.class.getSimpleName();

	public TablonAdapter(Context c, int textViewResourceId,ArrayList<TablonVO> list) {
		super(c, textViewResourceId, list);
		mContext = c ;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public TablonVO getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when offered and inflates a row only otherwise; the fields are set on
	 * each call so a recycled row keeps no text from an earlier entry.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) 
			mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.tablon_lista_linea, null);
		}
		TablonVO registro = mList.get(position);
		if (registro != null) {
			TextView titulares = (TextView) view.findViewById(R.id.lst_noticias_titulo);
			if (titulares != null) {
				titulares.setText(registro.titular);
			}
			TextView resumenes = (TextView) view.findViewById(R.id.lst_noticias_resumen);
			if (resumenes != null) {
				resumenes.setText(registro.resumen);
			}			
			TextView fechas = (TextView) view.findViewById(R.id.lst_noticias_fecha);
			if (fechas != null) {
				String fecha = UtilFechas.AAAAMMDD2FormatES(registro.fechaDesde);
				// The end date is appended only when it formats to non-empty text and differs from
				// the start, so equal start and end dates show a single date.
				if (!"".equals(UtilFechas.AAAAMMDD2FormatES(registro.fechaHasta)) && !registro.fechaDesde.equals(registro.fechaHasta)) fecha += " - "+ UtilFechas.AAAAMMDD2FormatES(registro.fechaHasta);
				if ("".equals(fecha)){				
					fechas.setVisibility(View.GONE);	
				} else {
					// VISIBLE is set back because a recycled row may have had its date view hidden
					// for an earlier entry.
					fechas.setVisibility(View.VISIBLE);
					fechas.setText(fecha);
				}
			}
		}
		return view;
	}

}
