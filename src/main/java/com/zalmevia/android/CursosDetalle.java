/*
 * Shows the full detail of one course, taking every value from the Intent extras that CursosLista
 * puts in when a row is tapped. The view fields are assigned only in bindPlantillaEspecifica, so
 * they must already be set when onCreate runs its setText calls after super.onCreate. Dates arrive
 * as yyyyMMdd strings and are formatted with UtilFechas. The description and observations are
 * loaded into WebViews, and clicks are ignored.
 */
package com.zalmevia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class CursosDetalle extends ActivityGeneral {
	private final String TAG = CursosDetalle.class.getSimpleName();
	TextView txtNombre;
	TextView txtMateria;
	TextView txtFechas;
	TextView txtHorario;
	TextView txtFechasInscripcion;
	TextView txtOrganizador;
	TextView txtPrecio;
	TextView txtIncripcion;

	WebView txtDescripcion;
	WebView txtObservaciones;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Tratar parámetros recibidos
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			txtNombre.setText(extras.getString("nombre"));
			txtMateria.setText(extras.getString("materia"));
			txtOrganizador.setText(extras.getString("organizador"));
			// Each end is formatted separately and the two are joined with " - ". Unlike the list
			// row, this code has no "Sin Asignar" case, so empty dates go straight to
			// AAAAMMDD2FormatES.
			txtFechas.setText(UtilFechas.AAAAMMDD2FormatES(extras.getString("fecha_inicio")) + " - " + UtilFechas.AAAAMMDD2FormatES(extras.getString("fecha_fin")));
			txtHorario.setText(extras.getString("horario"));
			txtFechasInscripcion.setText(UtilFechas.AAAAMMDD2FormatES(extras.getString("fecha_inicio_inscripcion")) + " - " + UtilFechas.AAAAMMDD2FormatES(extras.getString("fecha_fin_inscripcion")));
			txtIncripcion.setText(extras.getString("inscripcion"));
			// The "precio" extra carries the course's importe value, as put by CursosLista.
			txtPrecio.setText(extras.getString("precio"));
			// The extra's text is passed as data with UTF-8 encoding, so the WebView renders that
			// text itself instead of loading a page.
			txtDescripcion.loadDataWithBaseURL("",extras.getString("descripcion"),"","UTF-8","");
			txtObservaciones.loadDataWithBaseURL("",extras.getString("observaciones"),"","UTF-8","");
		}
		
		//Especificar qué elemento del menu principal está activo
		setOpcionActivaMenuPrincipal("INFO_GENERAL", "INFORMACIÓN / CURSOS / " + extras.getString("categoria").toUpperCase() + " / DETALLE");
	}

	@Override
	protected int getIdPlantillaEspecifica() {
		return R.layout.cursos_detalle;
	}

	@Override
	protected void bindPlantillaEspecifica() {
		//En este método ponemos todos los findviewbyid
		txtNombre = (TextView)findViewById(R.id.txt_cursos_det_nombre);
		txtMateria = (TextView)findViewById(R.id.txt_cursos_det_materia);
		txtOrganizador = (TextView)findViewById(R.id.txt_cursos_det_organizador);
		txtFechas = (TextView)findViewById(R.id.txt_cursos_det_fechas);
		txtHorario = (TextView)findViewById(R.id.txt_cursos_det_horario);
		txtFechasInscripcion = (TextView)findViewById(R.id.txt_cursos_det_fechas_inscripcion);
		txtPrecio = (TextView)findViewById(R.id.txt_cursos_det_precio);
		txtIncripcion = (TextView)findViewById(R.id.txt_cursos_det_inscripcion);
		txtDescripcion = (WebView)findViewById(R.id.txt_cursos_det_descripcion);
		txtObservaciones = (WebView)findViewById(R.id.txt_cursos_det_observaciones);
	}

	@Override
	protected void onClickEspecifico(View v) {
		//No hacemos nada
	}
}
