/*
 * Adapts a list of cinema value objects to list rows showing a stored image plus group, name and
 * address text. getView reuses the row passed in when there is one, otherwise inflates the row
 * layout, then fills each field from the item at that position.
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

/**
 * The Class CarteleraCineAdapter
 */
public class CarteleraCineAdapter extends ArrayAdapter<CarteleraCineVO> {
	private final String TAG = CarteleraCineAdapter.class.getSimpleName();

	/**
	 * The same list handed to the superclass; count, items and rows are all read from it directly.
	 */
	private ArrayList<CarteleraCineVO> mList;
	private Context mContext;

	public CarteleraCineAdapter(Context context, int textViewResourceId,
			ArrayList<CarteleraCineVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CarteleraCineVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row keeps its old contents, but for a non-null item every field below is set
		// again, overwriting the previous cinema's values.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.cartelera_cine_lista_linea, null);
		}
		CarteleraCineVO registro = mList.get(position);
		if (registro != null) {

			ImageView miImageView = (ImageView)v.findViewById(R.id.lst_cine_image);

			// The image is looked up under the app files path in CarteleraCine/ named by the
			// cinema id, so id 12 gives a path ending in CarteleraCine/12.
			String pathFichero = ActivityGeneral.getPathFicherosAplicacion(mContext) +
														"CarteleraCine/" +
														registro.id;
			ActivityGeneral.cargarImagenLista(mContext, miImageView, pathFichero);
			
			TextView txtTmp = (TextView) v.findViewById(R.id.lst_cine_grupo);
			// Each TextView is null-checked, so a row layout lacking that id skips the field
			// instead of throwing.
			if (txtTmp != null) {
				txtTmp.setText(registro.grupo);
			}

			txtTmp = (TextView) v.findViewById(R.id.lst_cine_nombre);
			if (txtTmp != null) {
				txtTmp.setText(registro.nombre);
			}

			txtTmp = (TextView) v.findViewById(R.id.lst_cine_direccion);
			String strTexto = registro.direccion;
			// The phone line is added only when telefono is present and not the empty string.
			if (registro.telefono != null && ! "".equals(registro.telefono)) {
				strTexto += "\nTeléfono: " + registro.telefono;
			}
			if (txtTmp != null) {
				txtTmp.setText(strTexto);
			}
		}

		return v;
	}


	/**
	 * Opens the URL's content as a stream and decodes it into a Drawable, printing any exception
	 * and returning null in that case.
	 */
	private Drawable loadImageFromWebOperations(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}

}
