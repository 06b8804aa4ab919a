/*
 * Adapts a list of CursosVO to rows of the cursos_lista_linea layout for a ListView. The adapter
 * keeps its own reference to the list given to the constructor and answers getCount, getItem and
 * getView from it, so the rows always reflect that same list object. Each row shows the name,
 * subject, course and enrolment date ranges, organiser and price. A date range reads "Sin Asignar"
 * when its start date is empty.
 */
package com.zalmevia.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CursosAdapter extends ArrayAdapter<CursosVO> {
	/**
	 * Same list object handed to the superclass; the count and the items are read from here.
	 */
	private ArrayList<CursosVO> mList;
	private Context mContext;
	private final String TAG = CursosAdapter.class.getSimpleName();

	public CursosAdapter(Context c, int textViewResourceId, ArrayList<CursosVO> list) {
		super(c, textViewResourceId, list);
		mContext = c;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public CursosVO getItem(int arg0) {
		return mList.get(arg0);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so an id changes whenever the list order changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is; for a non-null record every text below is
		// written again, so nothing from its previous row remains.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.cursos_lista_linea, null);
		}
		CursosVO registro = mList.get(position);
		if (registro != null) {
			TextView t;

			t = (TextView) view.findViewById(R.id.lst_cursos_nombre);
			if (t != null) {
				t.setText(registro.nombre);
			}

			t = (TextView) view.findViewById(R.id.lst_cursos_materia);
			if (t != null) {
				t.setText(registro.materia);
			}

			t = (TextView) view.findViewById(R.id.lst_cursos_fechas);
			if (t != null) {
				// Only the start date decides which branch runs. When a start date is set, both
				// ends go through AAAAMMDD2FormatES, matching the yyyyMMdd strings that
				// CursosLista stores.
				if ("".equals(registro.fechaInicio)) {
					t.setText("Fechas: " + "Sin Asignar");
				} else {
					t.setText("Fechas: " + UtilFechas.AAAAMMDD2FormatES(registro.fechaInicio) + " - " + UtilFechas.AAAAMMDD2FormatES(registro.fechaFin));
				}
			}

			t = (TextView) view.findViewById(R.id.lst_cursos_fechas_inscripcion);
			if (t != null) {
				if ("".equals(registro.fechaInicioInscripcion)) {
					t.setText("Inscripción: " + "Sin Asignar");
				} else {
					t.setText("Inscripción: " + UtilFechas.AAAAMMDD2FormatES(registro.fechaInicioInscripcion) + " - " + UtilFechas.AAAAMMDD2FormatES(registro.fechaFinInscripcion));
				}
			}

			t = (TextView) view.findViewById(R.id.lst_cursos_organizador);
			if (t != null) {
				t.setText(registro.organizador);
			}

			t = (TextView) view.findViewById(R.id.lst_cursos_precio);
			if (t != null) {
				t.setText(registro.importe);
			}

		}
		return view;
	}

	//Código para cargar imagen desde una URL
	private Drawable loadImageFromWebOperations(String url) {
		// Fetches the URL's content as a stream and decodes it into a Drawable; any exception is
		// printed and the method returns null.
		Drawable drawable;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			drawable = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			drawable = null;
		}
		return drawable;
	}


}
