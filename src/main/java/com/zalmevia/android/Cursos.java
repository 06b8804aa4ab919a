/*
 * Offers three image buttons, each opening CursosLista with a different categoria extra: En
 * Inscripcion, En Curso or Próximos Cursos. The buttons are bound in bindPlantillaEspecifica and
 * handled in onClickEspecifico, which shows a please-wait toast before each launch.
 */
package com.zalmevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/***************************************************************
* DESCRIPCION: Clase java para la gestión de las opciones
* disponibles sobre cursos.
***************************************************************/
public class Cursos extends ActivityGeneral {

	private final String TAG = Cursos.class.getSimpleName();
	
	ImageView bbCursosEnPlazo;
	ImageView bbCursosEnCurso;
	ImageView bbCursosProximos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		// The buttons must already be bound by bindPlantillaEspecifica when super.onCreate
		// returns; their clicks then reach onClickEspecifico.
		bbCursosEnPlazo.setOnClickListener(this);
		bbCursosEnCurso.setOnClickListener(this);
		bbCursosProximos.setOnClickListener(this);

		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN / CURSOS");
	}
	
	@Override
	protected void bindPlantillaEspecifica() {
		bbCursosEnPlazo = (ImageView)findViewById(R.id.imgBtnCursosEnPlazo);
	    bbCursosEnCurso = (ImageView)findViewById(R.id.imgBtnCursosEnCurso);
	    bbCursosProximos = (ImageView)findViewById(R.id.imgBtnCursosProximos);
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.cursos;
	}
	
	@Override
	protected void onClickEspecifico(View v) {
		if (v.getId() == R.id.imgBtnCursosEnPlazo){
			
			Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent(this, CursosLista.class);
			// The categoria string is the only thing that differs between the three branches, so
			// it alone decides which courses CursosLista receives.
			intent.putExtra("categoria","En Inscripcion");			
			startActivity(intent);
		}
		else if (v.getId() == R.id.imgBtnCursosEnCurso){
			
			Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent(this, CursosLista.class);
			intent.putExtra("categoria","En Curso");			
			startActivity(intent);
		}
		else if (v.getId() == R.id.imgBtnCursosProximos){
			
			Toast.makeText(this, R.string.espere_un_momento, Toast.LENGTH_LONG).show();

			Intent intent = new Intent(this, CursosLista.class);
			intent.putExtra("categoria","Próximos Cursos");			
			startActivity(intent);
		}
	}
}
