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
 * Row adapter for the places of one category. It keeps the same list it hands to ArrayAdapter, and
 * it reads counts and items from that list directly.
 */
public class TurismoQueTeApeteceAdapter  extends ArrayAdapter<TurismoQueTeApeteceVO>{
	@SuppressWarnings("unused")
	private final String TAG = TurismoQueTeApeteceAdapter.class.getSimpleName();
    private ArrayList<TurismoQueTeApeteceVO> mList;
    private Context mContext;

 public TurismoQueTeApeteceAdapter(Context c, int textViewResourceId, ArrayList<TurismoQueTeApeteceVO> objects) {
  super(c, textViewResourceId, objects);
  mContext = c;
  mList = objects;
 }

 @Override
 public int getCount() {
  return mList.size();
 }

 @Override
 public TurismoQueTeApeteceVO getItem(int position) {
  return mList.get(position);
 }

 @Override
 public long getItemId(int position) {
  // Ids are plain positions, so they change if the list is reordered or filtered.
  return position;
 }


@Override
public View getView(int position, View convertView, ViewGroup parent) {
   View v = convertView;

 //first check to see if the view is null. if so, we have to inflate it.
 //to inflate it basically means to render, or show, the view.
 if (v == null) {
  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  // With a null parent, the layout parameters declared on the row's root element are not applied.
  v = inflater.inflate(R.layout.turismo_que_apetece_lista_linea, null);
 }

 /*
  * Recurda: al decir "final" en la declaración del objeto i, nos aseguramos de que
  * el objeto no va a ser reasignado a otra referencia dentro de nuestro método.
  * El compilador lo sabrá y nos ayudará obligándonos a usar esa variable 
  * únicamente para lectura, lo cual nos asegura que no se generarán efectos 
  * secundarios.
  */
 final TurismoQueTeApeteceVO r = mList.get(position);

 // For a null item, a recycled row keeps the image and texts of whichever item it showed before.
 if (r != null) {
	     TextView t;
	     ImageView image = (ImageView) v.findViewById(R.id.lst_turismo_que_apetece_image);
	     // The image file is named by the item id under "QueTeApetece/". The detail screen decodes
	     // the same path.
	     ActivityGeneral.cargarImagenLista(mContext, image, ActivityGeneral.getPathFicherosAplicacion(mContext) + "QueTeApetece/" + r.id);
	     t = (TextView) v.findViewById(R.id.lst_turismo_que_apetece_nombre);
	     if (t!=null){
	        t.setText(r.nombre);
	     }
	     t = (TextView) v.findViewById(R.id.lst_turismo_que_apetece_direccion);
	     if (t!=null){
	        t.setText(r.direccion);
	     }
	     t = (TextView) v.findViewById(R.id.lst_turismo_que_apetece_telefono);
	     if (t!=null){
	        t.setText(r.telefono);
	     }
 }
 return v;
} 


 /**
  * Returns null on any failure, such as a malformed URL or an unreachable host. The exception is
  * only printed.
  */
 private Drawable loadImageFromWebOperations(String url) {
     try {
          InputStream is = (InputStream) new URL(url).getContent();
          Drawable d = Drawable.createFromStream(is, "src name");
          return d;
     } catch (Exception e) {
     	System.out.println("Exc="+e);
     	return null;
     }
  }    
 
}//TurismoQueTeApeteceAdapter
