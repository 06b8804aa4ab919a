/*
 * Turns each TurismoDondeDormirVO in the given list into one row inflated from
 * turismo_donde_dormir_lista_linea. Each row shows the name, type, locality, address and phone, an
 * image read from the app's files folder under DondeDormir/<id>, and two icons that show only when
 * their field is "S". getCount, getItem and getView all read the list object passed to the
 * constructor, so the rows follow whatever that list holds when the ListView asks.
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

public class TurismoDondeDormirAdapter  extends  ArrayAdapter<TurismoDondeDormirVO>   {
	private final String TAG = TurismoDondeDormirAdapter.class.getSimpleName();
	
    /**
     * Used for the inflater service and to resolve the image folder path.
     */
    private Context mContext;
    private ArrayList<TurismoDondeDormirVO> mList;

    public TurismoDondeDormirAdapter(Context c, int textViewResourceId, ArrayList<TurismoDondeDormirVO> list) {
        super(c, textViewResourceId, list);
        mContext = c;
        mList = list;
    }
    
    @Override
	public int getCount() {
		// The count comes from the caller's list object itself, not from a copy.
		return mList.size(); 
	}
	
	@Override
	public TurismoDondeDormirVO getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it is not stable if the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View aView;
		// Inflation happens only when the ListView has no recycled row to hand back; a recycled
		// row is rebound below with the new record's data.
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			aView = inflater.inflate(R.layout.turismo_donde_dormir_lista_linea, null);
		} else {
			aView = convertView;
		}
		TurismoDondeDormirVO registro = mList.get(position);
		// A null record leaves the row's views as they are.
		if (registro!=null) {
			ImageView image = (ImageView)aView.findViewById(R.id.lst_turismo_donde_dormir_image);
			// Example: for id 42 the image file is <app files path>DondeDormir/42.
			ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext)+"DondeDormir/"+registro.id);
			
			TextView item = (TextView)aView.findViewById(R.id.lst_turismo_donde_dormir_nombre);
			// Each view is null-checked, so a row layout without one of these ids still binds the
			// rest.
			if (item!=null) {
				item.setText(registro.nombre);
			}
			item = (TextView)aView.findViewById(R.id.lst_turismo_donde_dormir_tipo);
			if (item!=null) {
				item.setText(registro.tipo);
			}
			item = (TextView)aView.findViewById(R.id.lst_turismo_donde_dormir_localidad);
			if (item!=null) {
				item.setText(registro.localidad);
			}

			item = (TextView)aView.findViewById(R.id.lst_turismo_donde_dormir_direccion);
			if (item!=null) {
				item.setText(registro.direccion);
			}
			item = (TextView)aView.findViewById(R.id.lst_turismo_donde_dormir_telefono);
			if (item!=null) {
				item.setText(registro.telefono);
			}
			
			// Only an exact "S" shows the icon; null, "s" or "N" give GONE, which also frees the
			// icon's space.
			UtilView.cambiarVisibilidadView(aView.findViewById(R.id.lst_turismo_donde_dormir_accesible),("S".equals(registro.accesible)) ? View.VISIBLE : View.GONE);
			UtilView.cambiarVisibilidadView(aView.findViewById(R.id.lst_turismo_donde_dormir_q),("S".equals(registro.tiene_q)) ? View.VISIBLE : View.GONE);
		}
		return aView;
	}

    private Drawable loadImageFromWebOperations(String url)  {
    	Drawable d;
    	try {
    	    InputStream is = (InputStream) new URL(url).getContent();
      	    d = Drawable.createFromStream(is, "src name");
    	} catch (Exception e) {
    		System.out.println("Exc="+e);
    		d = null;
    	}
	    return d;
    }    
}
