/*
 * Robolectric tests for the general-information screens (pharmacies on duty, bus lines, the Casa
 * del Niño draw, courses and traffic incidents) and for a few date and number utilities. Most
 * screens are reached by clicking their button on InfoGeneral and checking the class in the
 * started intent. The test then waits until the list has an adapter and the progress view is GONE.
 * Rows are built on demand through the adapter without a recycled view, and their texts are joined
 * with "|" so a whole list is compared in one assertion. Static caches are cleared before each
 * test so each screen loads its data again.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Información general, parte 1: farmacias, autobuses, sorteo de la Casa del Niño, cursos e incidencias de tráfico. */
public class InfoGeneralTest extends PruebaApp {

	/**
	 * Day/month/four-digit-year format, the same one the screens show.
	 */
	static final DateTimeFormatter ES = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Spanish weekday names indexed by DayOfWeek.ordinal(), where Monday is 0.
	 */
	static final String[] DIAS = { "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo" };

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void vaciarCaches() {
		// These lists and flags are static and would otherwise carry data from one test to the
		// next.
		FarmaciasLista.cargadosDatos = false;
		AutobusesCategoriasLineasLista.aRegistrosPrincipal = null;
		AutobusesCategoriasLineasLista.aSublineas = null;
		AutobusesCategoriasLineasLista.aRecorridos = null;
		CursosLista.aRegistrosTodos = null;
	}

	@Test
	public void farmaciasMuestraLasDeGuardiaDelDiaEnSuOrdenYSeMueveDeDiaEnDia() {
		FarmaciasLista lista = abrirDesdeInfo(R.id.imgBtnFarmaciasGuardia, FarmaciasLista.class, R.id.lv_farmacias);
		LocalDate hoy = LocalDate.now();
		// Today's rows must come in this order. sanAlvar inserts its row only on weekdays.
		comprobarDia(lista, hoy, "Farmacia Central|Farmacia del Puerto" + sanAlvar(hoy) + "|Farmacia La Muralla");
		View central = fila(lista, R.id.lv_farmacias, 0);
		assertEquals("Plaza del Ayuntamiento 1", texto(central, R.id.lst_farmacias_direccion));
		assertEquals("968400001", texto(central, R.id.lst_farmacias_telefono));
		// The row icon encodes the duty type: 24h, 12h, or localizada for the last row, which also
		// carries a visible note and map link.
		assertEquals(R.drawable.img_farmacia_guardia_24h, icono(central));
		assertEquals(View.GONE, central.findViewById(R.id.lst_farmacias_nota).getVisibility());
		assertEquals(R.drawable.img_farmacia_guardia_12h, icono(fila(lista, R.id.lv_farmacias, 1)));
		View localizada = fila(lista, R.id.lv_farmacias, numFilas(lista, R.id.lv_farmacias) - 1);
		assertEquals(R.drawable.img_farmacia_guardia_localizada, icono(localizada));
		assertTrue(texto(localizada, R.id.lst_farmacias_nota).startsWith("Guardia Localizada."));
		assertEquals(View.VISIBLE, localizada.findViewById(R.id.lst_farmacias_det_ver_mapa).getVisibility());

		// el enlace al callejero pregunta y abre la URL de la farmacia
		pulsarFila(lista, R.id.lv_farmacias, 0);
		AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("¿Quieres ver la situación de la farmacia en el callejero?", shadowOf(pregunta).getTitle().toString());
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-slot array lets the lambda keep the intent it polled for, since locals captured by
		// a lambda must be effectively final.
		Intent[] mapa = new Intent[1];
		esperarHasta(() -> (mapa[0] = siguiente(lista)) != null);
		assertEquals(Intent.ACTION_VIEW, mapa[0].getAction());
		assertEquals("http://mapa.zalmevia.example/?farmacia=1", mapa[0].getDataString());

		// mañana: refuerzo detrás de las 24H y una de guardia localizada sin callejero
		lista.findViewById(R.id.imgBtnSiguiente).performClick();
		comprobarDia(lista, hoy.plusDays(1), "Farmacia Central|Farmacia del Faro|Farmacia del Puerto" + sanAlvar(hoy.plusDays(1))
				+ "|Farmacia Los Almendros");
		assertEquals(R.drawable.img_farmacia_guardia_12h, icono(fila(lista, R.id.lv_farmacias, 1)));
		int ultima = numFilas(lista, R.id.lv_farmacias) - 1;
		assertEquals(View.GONE, fila(lista, R.id.lv_farmacias, ultima).findViewById(R.id.lst_farmacias_det_ver_mapa).getVisibility());
		pulsarFila(lista, R.id.lv_farmacias, ultima);
		// The same dialog as before shows that a row without callejero opened no new question.
		assertSame(pregunta, ShadowAlertDialog.getLatestDialog());
		// esa fila, reciclada para una farmacia con callejero, vuelve a mostrar el enlace
		ListView lv = lista.findViewById(R.id.lv_farmacias);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, fila(lista, R.id.lv_farmacias, ultima), lv)
				.findViewById(R.id.lst_farmacias_det_ver_mapa).getVisibility());

		// Two Anterior clicks from tomorrow land on yesterday.
		lista.findViewById(R.id.imgBtnAnterior).performClick();
		lista.findViewById(R.id.imgBtnAnterior).performClick();
		comprobarDia(lista, hoy.minusDays(1), "Farmacia Central|Farmacia La Muralla|Farmacia del Puerto" + sanAlvar(hoy.minusDays(1))
				+ "|Farmacia del Faro");

		// con extras pero sin fecha muestra las de hoy
		FarmaciasLista sinFecha = abrir(FarmaciasLista.class, new Intent(lista, FarmaciasLista.class).putExtra("origen", "aviso"));
		assertEquals(hoy.format(ES), texto(sinFecha, R.id.lst_farmacias_fecha));
	}

	@Test
	public void autobusesAgrupaLasLineasPorCategoriaYAbreSublineasYRecorridos() {
		// Category headers and line rows share one layout. A row is a header when its category
		// group is visible, and its line group must then be GONE.
		AutobusesCategoriasLineasLista lista = abrirDesdeInfo(R.id.imgBtnLineasAutobuses, AutobusesCategoriasLineasLista.class,
				R.id.lv_categorias_lineas);
		StringBuilder filas = new StringBuilder();
		for (int i = 0; i < numFilas(lista, R.id.lv_categorias_lineas); i++) {
			View f = fila(lista, R.id.lv_categorias_lineas, i);
			boolean cabecera = f.findViewById(R.id.autobuses_lst_grupo_categoria).getVisibility() == View.VISIBLE;
			assertEquals(cabecera ? View.GONE : View.VISIBLE, f.findViewById(R.id.autobuses_lst_grupo_linea).getVisibility());
			// Headers are wrapped in brackets so the full sequence of categories and lines fits in
			// one string.
			filas.append(cabecera ? "[" + texto(f, R.id.autobuses_lst_catlin_nombre_categoria) + "]" : texto(f, R.id.autobuses_lst_catlin_nombre));
		}
		assertEquals("[Líneas urbanas]Línea 1: Estación - Playa de Levante"
				+ "Línea 2: Centro - Hospital[Líneas interurbanas]Línea 30: Zalmevia - Los Almendros", filas.toString());

		// Position 1 is Línea 1, which has sublines. Its second subline opens AutobusesRecorrido
		// with both names shown.
		AutobusesSublineasLista sublineas = abrirFila(lista, R.id.lv_categorias_lineas, 1, AutobusesSublineasLista.class);
		assertEquals("Línea 1: Estación - Playa de Levante", texto(sublineas, R.id.txt_sublinea_nombre_linea));
		assertEquals("1A: por el Paseo Marítimo|1B: por la calle Mayor",
				nombres(sublineas, R.id.lv_sublineas, R.id.autobuses_sublineas_lst_nombre));
		AutobusesRecorrido recorrido = abrirFila(sublineas, R.id.lv_sublineas, 1, AutobusesRecorrido.class);
		assertEquals("Línea 1: Estación - Playa de Levante", texto(recorrido, R.id.txt_recorrido_linea));
		assertEquals("1B: por la calle Mayor", texto(recorrido, R.id.txt_recorrido_sublinea));
		assertTrue(html(recorrido, R.id.txt_recorrido_texto).contains("Estación - Calle Mayor - Plaza del Ayuntamiento"));

		// Línea 2 has no sublines. It opens the route directly and hides the subline label.
		AutobusesRecorrido directo = abrirFila(lista, R.id.lv_categorias_lineas, 2, AutobusesRecorrido.class);
		assertEquals("Línea 2: Centro - Hospital", texto(directo, R.id.txt_recorrido_linea));
		assertEquals(View.GONE, directo.findViewById(R.id.txt_recorrido_sublinea).getVisibility());
		assertTrue(html(directo, R.id.txt_recorrido_texto).contains("San Alvar - Hospital General"));
	}

	@Test
	public void casaNinoMuestraLosNumerosConSuDiaYDescargaUnaVezAlDia() throws Exception {
		CasaNinoLista lista = abrirDesdeInfo(R.id.imgBtnSorteoCasaNino, CasaNinoLista.class, R.id.lv_casa_nino);
		LocalDate hoy = LocalDate.now();
		assertEquals(View.VISIBLE, lista.findViewById(R.id.txt_casa_nino_info).getVisibility());
		// Each row's date label ends in the weekday letter taken from "LMXJVSD" by ordinal, then a
		// colon.
		assertEquals("48213|07956|31570", nombres(lista, R.id.lv_casa_nino, R.id.casa_nino_lst_numero));
		assertEquals(hoy.format(ES) + " (" + "LMXJVSD".charAt(hoy.getDayOfWeek().ordinal()) + "):",
				texto(fila(lista, R.id.lv_casa_nino, 0), R.id.casa_nino_lst_fecha));

		// el mismo día no vuelve a pedirlo: con el servidor parado sigue mostrando lo descargado
		servir(null);
		assertEquals("48213|07956|31570", nombres(cargada(abrir(CasaNinoLista.class), R.id.lv_casa_nino), R.id.lv_casa_nino,
				R.id.casa_nino_lst_numero));

		// descargado ayer: lo pide de nuevo
		File datos = carpeta.newFolder("datos");
		Files.write(new File(datos, "sorteoNino.xml").toPath(),
				"<sorteo><sorteo_dia><fecha>{hoy}</fecha><numero>55555</numero></sorteo_dia></sorteo>".getBytes(StandardCharsets.UTF_8));
		servir(datos);
		// Backdating FechaAct_CASA_NINO to yesterday makes the screen download again, this time
		// from a folder with a single number.
		guardarParametros("FechaAct_CASA_NINO", hoy.minusDays(1).format(ES) + " 09:00");
		CasaNinoLista manana = cargada(abrir(CasaNinoLista.class), R.id.lv_casa_nino);
		assertEquals("55555", nombres(manana, R.id.lv_casa_nino, R.id.casa_nino_lst_numero));
	}

	@Test
	public void cursosFiltraCadaCategoriaPorLaFechaDeHoyYElDetalleMuestraElCurso() {
		InfoGeneral info = abrir(InfoGeneral.class);
		info.findViewById(R.id.imgBtnCursosFormacion).performClick();
		Cursos cursos = abrir(Cursos.class, siguiente(info));
		// Parallel arrays: the button, the expected categoria extra and the expected course names
		// for that category.
		int[] botones = { R.id.imgBtnCursosEnPlazo, R.id.imgBtnCursosEnCurso, R.id.imgBtnCursosProximos };
		String[] categorias = { "En Inscripcion", "En Curso", "Próximos Cursos" };
		String[] nombres = { "Inglés para viajar", "Informática básica para mayores", "Inglés para viajar|Cocina mediterránea" };
		CursosLista lista = null;
		for (int i = 0; i < botones.length; i++) {
			cursos.findViewById(botones[i]).performClick();
			assertEquals(cursos.getString(R.string.espere_un_momento), ShadowToast.getTextOfLatestToast());
			Intent intent = siguiente(cursos);
			assertEquals(categorias[i], intent.getStringExtra("categoria"));
			// After the loop lista holds the Próximos Cursos list, which the checks below use.
			lista = cargada(abrir(CursosLista.class, intent), R.id.lv_cursos);
			assertEquals(categorias[i], nombres[i], nombres(lista, R.id.lv_cursos, R.id.lst_cursos_nombre));
		}
		LocalDate hoy = LocalDate.now();
		View ingles = fila(lista, R.id.lv_cursos, 0);
		assertEquals("Fechas: " + hoy.plusDays(15).format(ES) + " - " + hoy.plusDays(75).format(ES), texto(ingles, R.id.lst_cursos_fechas));
		assertEquals("Inscripción: " + hoy.minusDays(5).format(ES) + " - " + hoy.plusDays(10).format(ES),
				texto(ingles, R.id.lst_cursos_fechas_inscripcion));
		assertEquals("Idiomas|Concejalía de Educación|40 €", texto(ingles, R.id.lst_cursos_materia) + "|"
				+ texto(ingles, R.id.lst_cursos_organizador) + "|" + texto(ingles, R.id.lst_cursos_precio));
		// A course without dates shows "Sin Asignar".
		assertEquals("Fechas: Sin Asignar", texto(fila(lista, R.id.lv_cursos, 1), R.id.lst_cursos_fechas));

		CursosDetalle detalle = abrirFila(lista, R.id.lv_cursos, 0, CursosDetalle.class);
		// The breadcrumb names the category of the list the detail was opened from.
		assertEquals("INFORMACIÓN / CURSOS / PRÓXIMOS CURSOS / DETALLE", texto(detalle, R.id.txt_migas));
		assertEquals("Inglés para viajar", texto(detalle, R.id.txt_cursos_det_nombre));
		assertEquals("Idiomas", texto(detalle, R.id.txt_cursos_det_materia));
		assertEquals("Concejalía de Educación", texto(detalle, R.id.txt_cursos_det_organizador));
		assertEquals(hoy.plusDays(15).format(ES) + " - " + hoy.plusDays(75).format(ES), texto(detalle, R.id.txt_cursos_det_fechas));
		assertEquals(hoy.minusDays(5).format(ES) + " - " + hoy.plusDays(10).format(ES), texto(detalle, R.id.txt_cursos_det_fechas_inscripcion));
		assertEquals("Lunes y miércoles, 18:00 a 20:00", texto(detalle, R.id.txt_cursos_det_horario));
		assertEquals("40 €", texto(detalle, R.id.txt_cursos_det_precio));
		assertEquals("Oficina de Atención Ciudadana o sede electrónica", texto(detalle, R.id.txt_cursos_det_inscripcion));
		assertEquals("Conversación básica para desenvolverse en viajes.", html(detalle, R.id.txt_cursos_det_descripcion));
		assertEquals("Plazas limitadas: 20 alumnos.", html(detalle, R.id.txt_cursos_det_observaciones));
	}

	@Test
	public void incidenciasMuestraLugarClaseAsuntoFechasYLosMetrosReservados() {
		IncidenciasTraficoLista lista = abrirDesdeInfo(R.id.imgBtnIncidenciasTrafico, IncidenciasTraficoLista.class,
				R.id.lv_incidencias_trafico);
		// The expected ranges are built with the current year. Each AAAAMMDD value appears as
		// day/month/year between "Del" and "al".
		int anio = LocalDate.now().getYear();
		assertEquals("Avenida del Puerto, entre los números 10 y 40|Plaza del Ayuntamiento",
				nombres(lista, R.id.lv_incidencias_trafico, R.id.lst_incidencias_trafico_lugar));
		View obras = fila(lista, R.id.lv_incidencias_trafico, 0);
		assertEquals("Obras", texto(obras, R.id.lst_incidencias_trafico_clase));
		assertEquals("Renovación del firme; un carril cortado en cada sentido", texto(obras, R.id.lst_incidencias_trafico_asunto));
		assertEquals("Del 01/01/" + anio + " al 31/12/" + anio, texto(obras, R.id.lst_incidencias_trafico_fechas));
		assertEquals("RESERVA: 120 METROS LINEALES", texto(obras, R.id.lst_incidencias_trafico_metros_reserva));
		View evento = fila(lista, R.id.lv_incidencias_trafico, 1);
		assertEquals("Del 01/06/" + anio + " al 15/06/" + anio, texto(evento, R.id.lst_incidencias_trafico_fechas));
		// An incident without metros_reserva shows an empty text.
		assertEquals("", texto(evento, R.id.lst_incidencias_trafico_metros_reserva));
		// la fila de las obras, reciclada para el evento, no conserva su reserva
		ListView lv = lista.findViewById(R.id.lv_incidencias_trafico);
		assertEquals("", texto(lv.getAdapter().getView(1, obras, lv), R.id.lst_incidencias_trafico_metros_reserva));
	}

	@Test
	public void sinElementoCallejeroFarmaciasYAparcamientosNoPreguntanPorElMapa() throws Exception {
		// Copies of the stub files lose their callejero element. The pharmacy's element is cut out
		// with its content, and the parking's empty tag is removed.
		File datos = carpeta.newFolder("datos");
		String[][] sinCallejero = { { "farmacias.xml", "<callejero>http://mapa.zalmevia.example/?farmacia=1</callejero>" },
				{ "aparcamientos.xml", "<callejero/>" } };
		for (String[] f : sinCallejero) {
			String xml = new String(Files.readAllBytes(new File("stubs/datos", f[0]).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(datos, f[0]).toPath(), xml.replace(f[1], "").getBytes(StandardCharsets.UTF_8));
		}
		servir(datos);
		pulsarFila(cargada(abrir(FarmaciasLista.class), R.id.lv_farmacias), R.id.lv_farmacias, 0);
		pulsarFila(cargada(abrir(AparcamientosLista.class), R.id.lv_aparcamientos), R.id.lv_aparcamientos, 1);
		// No dialog at all may have appeared: without callejero, clicking either row asks nothing.
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void sinConexionAvisaConElServidorCaidoDaErrorYUnDiaSinPlanNoTieneGuardiaLocalizada() throws Exception {
		FarmaciasLista farmacias = abrirDesdeInfo(R.id.imgBtnFarmaciasGuardia, FarmaciasLista.class, R.id.lv_farmacias);
		// Three days ahead has no localizada entry in the data, so every note stays GONE.
		LocalDate sinPlan = LocalDate.now().plusDays(3);
		for (int i = 0; i < 3; i++) farmacias.findViewById(R.id.imgBtnSiguiente).performClick();
		comprobarDia(farmacias, sinPlan, "Farmacia Central|Farmacia del Puerto" + sanAlvar(sinPlan));
		for (int i = 0; i < numFilas(farmacias, R.id.lv_farmacias); i++) {
			assertEquals(View.GONE, fila(farmacias, R.id.lv_farmacias, i).findViewById(R.id.lst_farmacias_nota).getVisibility());
		}

		ConnectivityManager red = (ConnectivityManager) farmacias.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo conectada = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);
		// Reset first so that a null latest dialog shows the offline click asked nothing.
		ShadowAlertDialog.reset();
		farmacias.findViewById(R.id.imgBtnRefrescarCab).performClick();
		assertEquals(farmacias.getString(R.string.off_line), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		assertEquals(View.VISIBLE, farmacias.findViewById(R.id.lv_farmacias).getVisibility());

		shadowOf(red).setActiveNetworkInfo(conectada);
		// Incidencias loads with the network back, and only then is the server stopped. The
		// confirmed refresh fails, yet the 2 stored rows remain and the progress view is hidden
		// again.
		IncidenciasTraficoLista incidencias = cargada(abrir(IncidenciasTraficoLista.class), R.id.lv_incidencias_trafico);
		servir(null);
		incidencias.findViewById(R.id.imgBtnRefrescarCab).performClick();
		AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("¿Actualizar datos?", shadowOf(pregunta).getTitle().toString());
		ShadowToast.reset();
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarHasta(() -> incidencias.getString(R.string.error_actualizacion).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, numFilas(incidencias, R.id.lv_incidencias_trafico));
		assertEquals(View.GONE, incidencias.findViewById(R.id.viewProgreso).getVisibility());
		assertEquals(View.VISIBLE, incidencias.findViewById(R.id.imgBtnRefrescarCab).getVisibility());
	}

	/** Utilidades de fechas y números: el mismo día es la misma fecha y un texto que no es número da el valor por defecto. */
	@Test
	public void lasFechasSonALasCeroHorasYLosNumerosIlegiblesDanSuDefecto() {
		// Parsing gives midnight of that day. GregorianCalendar months are zero-based, so month 0
		// is the one written 01.
		assertEquals(new java.util.GregorianCalendar(2024, 0, 31).getTime(), UtilFechas.strFechaESToDate("31/01/2024"));
		assertEquals(-1, UtilNumeros.strToDoubleDef("abc", -1), 0);
		assertEquals(-1, UtilNumeros.strESToDoubleDef("abc", -1), 0);
		// '.' is read as the thousands separator and ',' as the decimal one, so "1.345,67" becomes
		// 1345.67.
		assertEquals(1345.67, UtilNumeros.strESToDoubleDef("1.345,67", -1), 0);
		// An empty string gives 0 rather than the default of -1.
		assertEquals(0, UtilNumeros.strToDoubleDef("", -1), 0);
	}

	/** La farmacia 12L sólo está de guardia de lunes a viernes. */
	private static String sanAlvar(LocalDate dia) {
		// getValue runs from 1 for Monday to 7, so only Monday to Friday add the San Alvar row.
		return dia.getDayOfWeek().getValue() <= DayOfWeek.FRIDAY.getValue() ? "|Farmacia San Alvar" : "";
	}

	/**
	 * Checks the shown date, the Spanish weekday name and the pharmacy names in row order.
	 */
	private static void comprobarDia(FarmaciasLista lista, LocalDate dia, String farmacias) {
		assertEquals(dia.format(ES), texto(lista, R.id.lst_farmacias_fecha));
		assertEquals(DIAS[dia.getDayOfWeek().ordinal()], texto(lista, R.id.lst_farmacias_fecha_dia_semana));
		assertEquals(farmacias, nombres(lista, R.id.lv_farmacias, R.id.lst_farmacias_nombre));
	}

	/**
	 * Also asserts that the InfoGeneral button started the expected class before the screen is
	 * opened and loaded.
	 */
	private static <T extends Activity> T abrirDesdeInfo(int boton, Class<T> clase, int idLista) {
		InfoGeneral info = abrir(InfoGeneral.class);
		info.findViewById(boton).performClick();
		Intent intent = siguiente(info);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return cargada(abrir(clase, intent), idLista);
	}

	/** Espera a que la lista tenga su adaptador y el aviso de "actualizando" se haya ido. */
	private static <T extends Activity> T cargada(T lista, int idLista) {
		View progreso = lista.findViewById(R.id.viewProgreso);
		ListView lv = (ListView) lista.findViewById(idLista);
		esperarHasta(() -> lv.getAdapter() != null && progreso.getVisibility() == View.GONE);
		return lista;
	}

	private static int numFilas(Activity lista, int idLista) {
		return ((ListView) lista.findViewById(idLista)).getAdapter().getCount();
	}

	private static View fila(Activity lista, int idLista, int posicion) {
		// A fresh row with no recycled view, so earlier rows cannot leak into it.
		ListView lv = (ListView) lista.findViewById(idLista);
		return lv.getAdapter().getView(posicion, null, lv);
	}

	/**
	 * For example, three rows give "a|b|c" and an empty list gives an empty string.
	 */
	private static String nombres(Activity lista, int idLista, int idNombre) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < numFilas(lista, idLista); i++) {
			s.append(i > 0 ? "|" : "").append(texto(fila(lista, idLista, i), idNombre));
		}
		return s.toString();
	}

	private static void pulsarFila(Activity lista, int idLista, int posicion) {
		ListView lv = (ListView) lista.findViewById(idLista);
		// The position is also passed as the row id, matching adapters whose id is the position.
		lv.performItemClick(fila(lista, idLista, posicion), posicion, posicion);
	}

	/** Pulsa una fila y abre la pantalla que arranca. */
	private static <T extends Activity> T abrirFila(Activity lista, int idLista, int posicion, Class<T> clase) {
		pulsarFila(lista, idLista, posicion);
		Intent intent = siguiente(lista);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return abrir(clase, intent);
	}

	private static int icono(View fila) {
		// The resource id the row icon's drawable was created from, compared with the duty icons.
		return shadowOf(((ImageView) fila.findViewById(R.id.farmacias_lst_image)).getDrawable()).getCreatedFromResId();
	}

	private static String html(Activity a, int id) {
		// The last HTML handed to the WebView through loadDataWithBaseURL.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
