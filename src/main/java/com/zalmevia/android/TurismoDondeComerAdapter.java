/*
 * Fills each restaurant row from TurismoDondeComerVO records. Each row shows an image stored under
 * the app files folder as "DondeComer/<id>", then the name, locality, address and phone, and
 * finally a quality badge. The badge is visible only when tiene_q is "S". The count and the items
 * come straight from the list given to the constructor. Rows are recycled: convertView is reused
 * when present and inflated only when null, so every field is set again on each call.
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

@SuppressWarnings("unused")

public class TurismoDondeComerAdapter extends ArrayAdapter<TurismoDondeComerVO>{

	private final String TAG = TurismoDondeComerAdapter.class.getSimpleName();
	
	private ArrayList<TurismoDondeComerVO> mList;
	private Context mContext;
	
	/**
	 * textViewResourceId goes to ArrayAdapter, but getView inflates its own row layout, so the
	 * rows don't depend on it.
	 */
	public TurismoDondeComerAdapter(Context c,int textViewResourceId, ArrayList<TurismoDondeComerVO> objects) {
		super(c, textViewResourceId, objects);
		mContext = c;
		mList = objects;
	}
	
	@Override
	public int getCount() {
	    return mList.size();
	}

	@Override
	public TurismoDondeComerVO getItem(int position) {
	    return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The id is just the position: the third row gives 2.
	    return position;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		    // With a null parent, the root layout parameters from the row XML aren't resolved
		    // against the list.
		    v = vi.inflate(R.layout.turismo_donde_comer_lista_linea, null);
		}
		
		TurismoDondeComerVO registro = mList.get(position);
		
		// A null entry returns the row as it is, without filling any field.
		if (registro != null) {
				
			ImageView viewImage = (ImageView)v.findViewById(R.id.lst_turismo_donde_comer_image);
			// For id 7 the image path is the app files path followed by "DondeComer/7".
			ActivityGeneral.cargarImagenLista(mContext, viewImage,ActivityGeneral.getPathFicherosAplicacion(mContext)+ "DondeComer/"+registro.id);

		    TextView textNombre = (TextView) v.findViewById(R.id.lst_turismo_donde_comer_nombre);
		    // Each text is set only if the row layout contains that view.
		    if (textNombre != null) {
		    	textNombre.setText(registro.nombre);                    
		    }
		    
		    TextView textLocalidad = (TextView) v.findViewById(R.id.lst_turismo_donde_comer_localidad);
		    if (textLocalidad != null) {
		    	textLocalidad.setText(registro.localidad);                    
		    }
		    
		    TextView textDireccion = (TextView) v.findViewById(R.id.lst_turismo_donde_comer_direccion);
		    if (textDireccion != null) {
		    	textDireccion.setText(registro.direccion);                    
		    }
		                    
		    TextView textTelefono = (TextView) v.findViewById(R.id.lst_turismo_donde_comer_telefono);
		    if (textTelefono != null) {
		    	textTelefono.setText(registro.telefono);                    
		    }
		    
		    /*
		     * MOSTRAR/OCULTAR LA VISTA DE LA Q (CALIDAD) SEGUN tiene_q
		     */
		    View viewRedonda = v.findViewById(R.id.lst_turismo_donde_comer_q);
            // The badge starts as GONE, so a recycled row that showed it is hidden again for any
            // value other than "S", null included. "S".equals also avoids a null check.
            int visibilidad = View.GONE;
            if("S".equals(registro.tiene_q)){
            	visibilidad = View.VISIBLE; 
			}
            UtilView.cambiarVisibilidadView(viewRedonda, visibilidad);
		    
		}
		
		return v;
	}
	
	private Drawable loadImageFromWebOperations(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		}catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}

}
