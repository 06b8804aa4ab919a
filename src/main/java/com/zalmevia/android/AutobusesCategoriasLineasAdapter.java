/*
 * Adapter for a mixed list of AutobusesCategoriasLineasVO records, where each row comes from one
 * layout holding both a category group and a line group. getView picks the group from the record's
 * tipo and writes nombre into that group's text view. getCount and getItem read the held list, and
 * ids are row positions.
 */
package com.zalmevia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AutobusesCategoriasLineasAdapter extends ArrayAdapter<AutobusesCategoriasLineasVO> {

	private final String TAG = AutobusesCategoriasLineasAdapter.class.getSimpleName();

	private ArrayList<AutobusesCategoriasLineasVO> mList;
	private Context mContext;

	public AutobusesCategoriasLineasAdapter(Context context, int textViewResourceId, ArrayList<AutobusesCategoriasLineasVO> list) {
		super(context, textViewResourceId, list);
		mContext = context;
		mList=list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AutobusesCategoriasLineasVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    // A row is inflated only when none is recycled, so both groups' state must be reset below
	    // on every call.
	    if(convertView == null) 
	    {
	        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.autobuses_categorias_lineas_lista_linea, null);	       
	    }	    
	    
	    AutobusesCategoriasLineasVO registro = mList.get(position);
	    if (registro != null) {
	    	
	    	
	    	View vCat = view.findViewById(R.id.autobuses_lst_grupo_categoria);
	    	View vLin = view.findViewById(R.id.autobuses_lst_grupo_linea);
	    	
	    	// Only tipo exactly "C" shows the category group; any other value, null included,
	    	// shows the line group. Visibility is set in both branches because a recycled row may
	    	// come from the other kind.
	    	if ("C".equals(registro.tipo)) {
	    		vCat.setVisibility(View.VISIBLE);
	    		vLin.setVisibility(View.GONE);
	    		
		    	TextView t = (TextView) view.findViewById(R.id.autobuses_lst_catlin_nombre_categoria);
		    	// A missing text view leaves the group without a name instead of failing.
		    	if (t != null) {
		    		t.setText(registro.nombre);
		    	}
	
	    	} else {
	    		vCat.setVisibility(View.GONE);
	    		vLin.setVisibility(View.VISIBLE);
	    		
		    	TextView t = (TextView) view.findViewById(R.id.autobuses_lst_catlin_nombre);
		    	if (t != null) {
		    		t.setText(registro.nombre);
		    	}
	    		
	    	}

		}

	    return view;
	
	}
	
}
