/*
 * Adapter that shows route rows for a list of TurismoRutasVO. Each row shows an image file named
 * by the route's codigo, found under "Rutas/" in the application files folder, along with the
 * route's name. Rows are inflated only when no recycled view is supplied, and are filled again on
 * every call.
 */
package com.zalmevia.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TurismoRutasAdapter extends ArrayAdapter<TurismoRutasVO> {
	private final String TAG = TurismoRutasAdapter.class.getSimpleName();
	/**
	 * The same list handed to super; getCount and getItem read it directly.
	 */
	private ArrayList<TurismoRutasVO> mList;
	private Context mContext;

	public TurismoRutasAdapter(Context c, int textViewResourceId,
			ArrayList<TurismoRutasVO> alObjects) {
		super(c, textViewResourceId, alObjects);
		this.mContext = c;
		this.mList = alObjects;
	}

	public int getCount() {
		return this.mList.size();
	}

	public TurismoRutasVO getItem(int position) {
		return this.mList.get(position);
	}

	public long getItemId(int position) {
		// The id is the row position, not any field of the route.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) { // ¿Es la primera vez que se crea? , si es así hay que
								// "inflarla".
			// Creamos una instancia del layout en memoria a partir de su XML.
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.turismo_rutas_lista_linea, null);
		}
		// Reached for both new and recycled rows, so every field is set again and no stale data
		// from a reused view remains.
		TurismoRutasVO registro = this.mList.get(position);

		if (registro != null) {
			// Localizamos la imagen y usamos la imagen recuperada con el item
			ImageView img = (ImageView) v
					.findViewById(R.id.lst_turismo_rutas_image);
			// The same path TurismoRutasDetalle decodes, so the list row and the detail show the
			// same file.
			ActivityGeneral.cargarImagenLista(mContext, img, ActivityGeneral.getPathFicherosAplicacion(mContext)+"Rutas/"+registro.codigo);
			TextView t = (TextView) v.findViewById(R.id.lst_turismo_rutas_nombre);
			if (t != null)
				t.setText(registro.nombre);
		}
		return v;
	}

	private Drawable loadImageFromWebOperations(String url) {
		Drawable drawable = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			drawable = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}
		return drawable;
	}
}
