/*
 * Adapts a list of FarmaciasVO to rows of farmacias_lista_linea. Each row has an icon chosen by
 * the pharmacy's tipo, the name, address and phone, an optional map link and an optional note.
 * Like CursosAdapter, it answers count and items from its own reference to the constructor's list.
 * Because rows are recycled, every view whose visibility depends on the record is set both ways on
 * each call.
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

public class FarmaciasAdapter extends ArrayAdapter<FarmaciasVO> {
	private ArrayList<FarmaciasVO> mList;
	private Context mContext;
	private final String TAG = FarmaciasAdapter.class.getSimpleName();

	public FarmaciasAdapter(Context c, int textViewResourceId, ArrayList<FarmaciasVO> list) {
		super(c, textViewResourceId, list);
		mContext = c;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public FarmaciasVO getItem(int arg0) {
		return mList.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.farmacias_lista_linea, null);
		}
		FarmaciasVO registro = mList.get(position);
		if (registro != null) {
			//Recuperar el image del linear layout
			ImageView image = (ImageView) view.findViewById(R.id.farmacias_lst_image);
			String nota = "";
			// "24H" gets its own icon and "12H" and "12L" share one. Any other value, including
			// null, gets the guardia_localizada icon plus the note text.
			if ("24H".equals(registro.tipo)) {
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_farmacia_guardia_24h));
			} else if ("12H".equals(registro.tipo) || "12L".equals(registro.tipo)) {
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_farmacia_guardia_12h));
			} else {
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_farmacia_guardia_localizada));
				nota = "Guardia Localizada. El farmacéutico puede no estar en la farmacia. Si se le avisa acudirá en 20 minutos como máximo.";
			}

			TextView t;

			t = (TextView) view.findViewById(R.id.lst_farmacias_nombre);
			if (t != null) t.setText(registro.nombre);

			t = (TextView) view.findViewById(R.id.lst_farmacias_direccion);
			if (t != null) t.setText(registro.direccion);

			t = (TextView) view.findViewById(R.id.lst_farmacias_telefono);
			if (t != null) t.setText(registro.telefono);
			
			//Si la farmacia tiene callejero subrayamos el texto de ver mapa; si no, ocultamos esa opción
			if (!"".equals(registro.callejero)) {
				// la vista puede venir reciclada de una fila sin mapa
				view.findViewById(R.id.lst_farmacias_det_ver_mapa).setVisibility(View.VISIBLE);
				// The underline is applied every time a row with callejero is shown, so a recycled
				// row gets it again.
				t = (TextView) view.findViewById(R.id.lst_farmacias_ver_mapa_texto);
				UtilView.subrayarTexto(t);
			} else {
				View llVerMapa = view.findViewById(R.id.lst_farmacias_det_ver_mapa);
				llVerMapa.setVisibility(View.GONE);
			}
			
			// The note view is hidden when nota is empty and shown otherwise, so a recycled row
			// never shows another pharmacy's note. Its old text is overwritten only when a new
			// note exists.
			t = (TextView) view.findViewById(R.id.lst_farmacias_nota);
			if (!"".equals(nota)) {
				t.setText(nota);
			}

			UtilView.cambiarVisibilidadView(t, "".equals(nota)?View.GONE:View.VISIBLE);
		}
		return view;
	}
}
