/*
 * Renders NoticiasVO records for the news list, one noticias_lista_linea row each, reusing a
 * recycled row when one is passed in. Each row gets the headline, the yyyyMMdd date converted by
 * UtilFechas, and an image read from the Noticias folder under the app files path, named by the
 * record's id.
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

public class NoticiasAdapter extends ArrayAdapter<NoticiasVO> {

	private final String TAG = NoticiasAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Same list handed to the superclass; count, items and ids are all read from it.
	 */
	private ArrayList<NoticiasVO> mList;

	
	public NoticiasAdapter(Context c, int textViewResourceId, ArrayList<NoticiasVO> list) {
		super(c, textViewResourceId, list);
		
		this.mContext = c;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NoticiasVO getItem(int position) {

		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow list order rather than the record's own
		// id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.noticias_lista_linea, null);
		}

		NoticiasVO registro = mList.get(position);

		if (registro != null) {
			
			ImageView image = (ImageView) view.findViewById(R.id.noticias_lst_image);
			// For example, a record with id 42 loads the file Noticias/42 under the app files
			// path.
			ActivityGeneral.cargarImagenLista(mContext, image, 
					ActivityGeneral.getPathFicherosAplicacion(mContext) + "Noticias/" + registro.id);

			TextView txtTitular =  (TextView) view.findViewById(R.id.lst_noticias_titulo);
			// The null checks let a row layout without these text views still render.
			if (txtTitular != null) {
				txtTitular.setText(registro.titular);
			}
			TextView txtFecha =  (TextView) view.findViewById(R.id.lst_noticias_fecha);
			if (txtFecha != null) {
				txtFecha.setText(UtilFechas.AAAAMMDD2FormatES(registro.fecha));
			}
		}

		return view;
	}

	private Drawable loadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			d = Drawable.createFromStream((InputStream)new URL(url).getContent(), "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}

		return d;
	}

}
