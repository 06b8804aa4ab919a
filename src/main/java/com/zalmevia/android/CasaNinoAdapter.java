package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Class CasaNinoAdapter
 */
public class CasaNinoAdapter extends ArrayAdapter<CasaNinoVO> {
	/**
	 * Adapter showing each entry's number, and its date followed by the short weekday name.
	 */
	private final String TAG = CasaNinoAdapter.class.getSimpleName();

	private ArrayList<CasaNinoVO> mList;
	private Context mContext;

	public CasaNinoAdapter(Context context, int textViewResourceId,
			ArrayList<CasaNinoVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CasaNinoVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only inflates when no recycled row is passed in.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.casa_nino_lista_linea, null);
		}
		CasaNinoVO registro = mList.get(position);
		if (registro != null) {

			TextView txtTmp = (TextView) v.findViewById(R.id.casa_nino_lst_numero);
			if (txtTmp != null) {
				txtTmp.setText(registro.numero);
			}

			txtTmp = (TextView) v.findViewById(R.id.casa_nino_lst_fecha);
			if (txtTmp != null) {
				try {
					// For example, a date whose weekday abbreviates to "lun" shows as that date
					// followed by " (lun):". If parsing throws, the date is shown as it came, so a
					// recycled row does not keep another entry's date.
					String prefijo = UtilFechas.getNombreDiaSemanaCorto(UtilFechas.strFechaESToDate(registro.fecha));

					txtTmp.setText(registro.fecha + " (" + prefijo + "):");
				} catch (Exception ex) {
					txtTmp.setText(registro.fecha);
				}
			}
		}

		return v;
	}


}
