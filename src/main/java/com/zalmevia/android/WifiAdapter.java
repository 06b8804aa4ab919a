/*
 * Adapts WifiVO entries to list rows with an image, a name and an address. Rows are reused when
 * recycled ones are offered, and each entry is taken by position from the list passed to the
 * constructor. The image is loaded by ActivityGeneral.cargarImagenLista from the Wifi folder under
 * the app files path, using the point's id as the file name.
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

/**
 * Builds the rows of the wifi point list: image, name and address.
 */
public class WifiAdapter extends ArrayAdapter<WifiVO> {

	private final String TAG = WifiAdapter.class.getSimpleName();

	private ArrayList<WifiVO> mList;
	private Context mContext;

	public WifiAdapter(Context context, int textViewResourceId, ArrayList<WifiVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public WifiVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when no recycled one is offered.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.wifi_lista_linea, null);
		}

		WifiVO registro = mList.get(position);
		// A null entry leaves the row exactly as it was, including an earlier image and texts.
		if (registro != null) {
			//Imagen del registro
			ImageView image = (ImageView) view.findViewById(R.id.lst_wifi_image);
			// The file name is the id itself. An id of 3, for example, gives the files path
			// followed by Wifi/3.
			ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "Wifi/" + registro.id);

			TextView nombre = (TextView) view.findViewById(R.id.lst_wifi_nombre);
			// Each text is set only when the row layout holds that view.
			if (nombre != null) nombre.setText(registro.nombre);
			TextView direccion = (TextView) view.findViewById(R.id.lst_wifi_direccion);
			if (direccion != null) direccion.setText(registro.direccion);
		}

		return view;
	}
}
