/*
 * Binds an ArrayList of IncidenciasTraficoVO to rows of incidencias_trafico_lista_linea, writing
 * place, class, subject, date range and reserved metres into each row. Count and items are read
 * straight from the list given to the constructor, and item ids are just positions. Rows are
 * reused through convertView, so each text field is written again on every call.
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class IncidenciasTraficoAdapter extends ArrayAdapter<IncidenciasTraficoVO> {

	private final String TAG = IncidenciasTraficoAdapter.class.getSimpleName();

	private Context 						mContext;
	private ArrayList<IncidenciasTraficoVO> 	mList;

	public IncidenciasTraficoAdapter(Context c, int textViewResourceId,
			ArrayList<IncidenciasTraficoVO> resources) {
		super(c, textViewResourceId, resources);
		mContext = c;
		mList    = resources;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public IncidenciasTraficoVO getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so it changes whenever the list's order or content does.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row's own layout_ attributes are not applied
			// against the ListView.
			v = layoutInflater.inflate(
					R.layout.incidencias_trafico_lista_linea, null);
		}
		
		IncidenciasTraficoVO registro = mList.get(position);

		// A null entry returns the row untouched, still showing whatever a reused row held before.
		if (registro != null) {
			TextView 	lugar = (TextView) v.findViewById(R.id.lst_incidencias_trafico_lugar);
			if (lugar != null) {
				lugar.setText(registro.lugar);
			}
			TextView 	clase = (TextView) v.findViewById(R.id.lst_incidencias_trafico_clase);
			if (clase!= null) {
				clase.setText(registro.clase);
			}
			TextView 	asunto = (TextView) v.findViewById(R.id.lst_incidencias_trafico_asunto);
			if (asunto!= null) {
				asunto.setText(registro.asunto);
			}

			TextView 	fechas = (TextView) v.findViewById(R.id.lst_incidencias_trafico_fechas);
			if (fechas!= null) {
				// fechaIni and fechaFin are stored as AAAAMMDD strings and converted to the
				// Spanish date format for display.
				fechas.setText("Del "+ UtilFechas.AAAAMMDD2FormatES(registro.fechaIni)+
							   " al "+ UtilFechas.AAAAMMDD2FormatES(registro.fechaFin));
			}

			TextView 	metrosReserva = (TextView) v.findViewById(R.id.lst_incidencias_trafico_metros_reserva);
			// The reserve text is written only when metrosReserva is non-empty; otherwise it is
			// cleared, because a recycled row may still show another incident's reserve.
			if (metrosReserva!= null) {
				metrosReserva.setText("".equals(registro.metrosReserva) ? "" : "RESERVA: "+registro.metrosReserva+" METROS LINEALES");
			}
			
		}

		return v;
	}
	
}
