/*
 * Binds each PlayasVO in the list it is given to a row of the playas_lista_linea layout, reusing a
 * recycled row when Android passes one in. getView builds the row image path from the app files
 * folder plus Playas/<id>, maps the flag text to a coloured icon, and switches the Q and blue-flag
 * icons on or off. It sets every part of the row on each call, so a reused row never keeps data
 * from the beach it showed before.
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

public class PlayasAdapter extends ArrayAdapter<PlayasVO> {

	private final String TAG = PlayasAdapter.class.getSimpleName();

	private Context mContext;
	/**
	 * The same list that is passed to the superclass; getCount, getItem and getView read it
	 * directly instead of going through ArrayAdapter.
	 */
	private ArrayList<PlayasVO> mList;

	public PlayasAdapter(Context context, int textViewResourceId, ArrayList<PlayasVO> list) {

		super(context, textViewResourceId, list);

		this.mContext = context;
		this.mList = list;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PlayasVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the current list, not a
		// particular beach.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A row is inflated only when there is no recycled view to reuse.
		if (view == null) {

			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.playas_lista_linea, null);

		}
		PlayasVO registro = mList.get(position);

		if (registro != null) {
			
			// MOSTRAR IMAGEN:
			ImageView iImage = (ImageView)view.findViewById(R.id.playas_lst_image);
			
			// The file name is the beach id, so id 12 gives the folder path followed by Playas/12.
			String pathImagen = ActivityGeneral.getPathFicherosAplicacion(mContext) + "Playas/" + registro.id;
			ActivityGeneral.cargarImagenLista(mContext, iImage, pathImagen);
			
			// MOSTRAR ICONO DE BANDERA AMARILLA/ROJA/VERDE
			int idImagenBandera = -1;
			
			// Matching ignores case, so "roja" selects ico_bandera_roja; null or any other text
			// leaves -1 and the flag block is hidden below.
			if("VERDE".equalsIgnoreCase(registro.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_verde;
				
			}else if("AMARILLA".equalsIgnoreCase(registro.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_amarilla;
				
			}else if("ROJA".equalsIgnoreCase(registro.bandera)){
				
				idImagenBandera = R.drawable.ico_bandera_roja;
				
			}
			
			if(idImagenBandera != -1){
				
				View llBandera = view.findViewById(R.id.lst_playas_bandera_layout);					
				UtilView.cambiarVisibilidadView(llBandera, View.VISIBLE);
				
				ImageView iBandera = (ImageView)view.findViewById(R.id.lst_playas_bandera);
				iBandera.setImageResource(idImagenBandera);
									
				TextView txtExtra = (TextView)view.findViewById(R.id.lst_playas_bandera_texto);
				String observaciones = registro.estadoBandera + " (" + registro.observacionesBandera + ")";
				UtilView.mostrarTextoTextViewControlOcultar(txtExtra, observaciones, false);
				
			}else{
				
				// Hidden explicitly because a recycled row may still show the flag of the beach it
				// held before.
				View llBandera = view.findViewById(R.id.lst_playas_bandera_layout);
				UtilView.cambiarVisibilidadView(llBandera, View.GONE);					
				
			}
			
			// MOSTRAR NOMBRE
			TextView txtNombre = (TextView)view.findViewById(R.id.lst_playas_nombre);
			UtilView.mostrarTextoTextViewControlOcultar(txtNombre, registro.nombre, false);					
			
			// MOSTRAR ICONO DE QUALITY:
			View ivQ = view.findViewById(R.id.lst_playas_q);				
			// Only the exact string "S" shows the icon; "s", "N" or null hide it.
			UtilView.cambiarVisibilidadView(ivQ, "S".equals(registro.q) ? View.VISIBLE : View.GONE);
			
			// MOSTRAR ICONO DE BANDERA AZUL:
			final View ivBanderaAzul = view.findViewById(R.id.lst_playas_bandera_azul);
			UtilView.cambiarVisibilidadView(ivBanderaAzul, "S".equals(registro.banderaAzul) ? View.VISIBLE : View.GONE);
			
		}

		return view;
	
	}

	@SuppressWarnings("unused")
	private Drawable loadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}
		return d;
	}

}
