/*
 * Covers the tourism lists for eating, sleeping, activities and routes. Each menu button must open
 * its list with the right extra, rows must show the fields from the stub XML, and detail screens
 * must turn phone, web, email and address into intents after a yes/no dialog. Refresh is checked
 * offline and with the server down. abrirDesde, abrirLista and cargada wait for the adapter and
 * the progress view before rows are read, and fila builds row views straight from the adapter.
 */
package com.zalmevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Turismo, parte 2: dónde comer, dónde dormir, ¿qué te apetece? y rutas turísticas. */
public class TurismoDondeYRutasTest extends PruebaApp {

	/**
	 * A new folder for each test, holding altered copies of the stub data; JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Before
	public void vaciarCaches() {
		// These static arrays outlive a test; left set, a list could show rows cached by an
		// earlier test instead of the data this test serves.
		TurismoDondeComerLista.aRegistrosCiudad = null;
		TurismoDondeComerLista.aRegistrosAlrededores = null;
		TurismoDondeDormirLista.aRegistrosCiudad = null;
		TurismoDondeDormirLista.aRegistrosAlrededores = null;
	}

	@Test
	public void dondeComerListaCadaLocalizacionYElDetalleLlamaNavegaEscribeYSituaEnElMapa() {
		TurismoDondeComer menu = abrir(TurismoDondeComer.class);
		TurismoDondeComerLista alrededores = abrirDesde(menu, R.id.imgBtnTurismoDondeComerAlrededores,
				TurismoDondeComerLista.class, "localizacion", "Alrededores", R.id.lv_donde_comer);
		// Opening the list shows the espere_un_momento toast.
		assertEquals(menu.getString(R.string.espere_un_momento), ShadowToast.getTextOfLatestToast());
		// nombres joins row names with "|" in adapter order, so one comparison checks both count
		// and order.
		assertEquals("Venta La Noria|Mesón El Mirador", nombres(alrededores, R.id.lv_donde_comer, R.id.lst_turismo_donde_comer_nombre));

		TurismoDondeComerLista ciudad = abrirDesde(menu, R.id.imgBtnTurismoDondeComerCiudad,
				TurismoDondeComerLista.class, "localizacion", "Ciudad", R.id.lv_donde_comer);
		assertEquals("Casa Marcial|Taberna del Muelle", nombres(ciudad, R.id.lv_donde_comer, R.id.lst_turismo_donde_comer_nombre));
		// Only the shape dd/MM/yyyy HH:mm is checked, since the stamp depends on when the list
		// loaded.
		assertTrue(((TextView) ciudad.findViewById(R.id.txt_fecha_actualizacion)).getText().toString().matches("Actualizado: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		View fila = fila(ciudad, R.id.lv_donde_comer, 0);
		// The first row shows the q mark; the second must hide it as GONE, not INVISIBLE.
		assertEquals(View.VISIBLE, fila.findViewById(R.id.lst_turismo_donde_comer_q).getVisibility());
		assertEquals("968100101", texto(fila, R.id.lst_turismo_donde_comer_telefono));
		assertEquals(View.GONE, fila(ciudad, R.id.lv_donde_comer, 1).findViewById(R.id.lst_turismo_donde_comer_q).getVisibility());

		// abrirFila also checks that the detail receives the row position in "position".
		TurismoDondeComerDetalle detalle = abrirFila(ciudad, R.id.lv_donde_comer, 0, TurismoDondeComerDetalle.class);
		assertEquals("Casa Marcial", texto(detalle, R.id.txt_donde_comer_det_nombre));
		assertEquals("Zalmevia", texto(detalle, R.id.txt_donde_comer_det_localidad));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.img_donde_comer_det_q).getVisibility());
		comprobarContacto(detalle, R.id.txt_donde_comer_det_telefono, "968100101", R.id.txt_donde_comer_det_web,
				"http://casamarcial.example", R.id.txt_donde_comer_det_email, "reservas@casamarcial.example",
				R.id.txt_donde_comer_det_direccion, "Calle Mayor 14");
		// The map text opens an ACTION_VIEW intent with the street map link from the data.
		detalle.findViewById(R.id.donde_comer_det_ver_mapa_texto).performClick();
		Intent callejero = siguiente(detalle);
		assertEquals(Intent.ACTION_VIEW, callejero.getAction());
		assertEquals("http://mapa.zalmevia.example/?calle=mayor-14", callejero.getDataString());
	}

	@Test
	public void sinTelefonoNoPreguntaNiLlamaYUnaWebSinEsquemaSeAbreConHttp() throws Exception {
		File datos = carpeta.newFolder("datos");
		for (String fichero : new String[] { "dondeComer.xml", "dondeDormir.xml", "queTeApetece.xml" }) {
			String xml = new String(Files.readAllBytes(new File("stubs/datos", fichero).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(datos, fichero).toPath(), xml.replace("<telefono>968100101</telefono>", "<telefono></telefono>")
					.replace("<web>http://", "<web>").getBytes(StandardCharsets.UTF_8));
		}
		servir(datos);
		TurismoDondeComerLista ciudad = abrirLista(TurismoDondeComerLista.class, "localizacion", "Ciudad", R.id.lv_donde_comer);
		TurismoDondeComerDetalle detalle = abrirFila(ciudad, R.id.lv_donde_comer, 0, TurismoDondeComerDetalle.class);
		// With an empty phone, a tap must neither ask nor start anything.
		detalle.findViewById(R.id.txt_donde_comer_det_telefono).performClick();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNull(siguiente(detalle));
		String pregunta = "¿Deseas acceder a la página web?";
		assertEquals("http://casamarcial.example", responderSi(detalle, R.id.txt_donde_comer_det_web, pregunta).getDataString());
		TurismoDondeDormirLista dormir = abrirLista(TurismoDondeDormirLista.class, "localizacion", "Alrededores", R.id.lv_donde_dormir);
		Activity olivos = abrirFila(dormir, R.id.lv_donde_dormir, 0, TurismoDondeDormirDetalle.class);
		assertEquals("http://casarurallosolivos.example", responderSi(olivos, R.id.txt_donde_dormir_det_web, pregunta).getDataString());
		TurismoQueTeApeteceLista buceo = abrirLista(TurismoQueTeApeteceLista.class, "categoria", "Buceo", R.id.lv_que_apetece);
		Activity centro = abrirFila(buceo, R.id.lv_que_apetece, 0, TurismoQueTeApeteceDetalle.class);
		assertEquals("http://act1.example", responderSi(centro, R.id.txt_que_apatece_det_web, pregunta).getDataString());
	}

	@Test
	public void dondeDormirMuestraTipoFaxYAccesibleYOcultaElMapaSinCallejero() {
		TurismoDondeDormir menu = abrir(TurismoDondeDormir.class);
		TurismoDondeDormirLista ciudad = abrirDesde(menu, R.id.imgBtnTurismoDondeDormirCiudad,
				TurismoDondeDormirLista.class, "localizacion", "Ciudad", R.id.lv_donde_dormir);
		assertEquals("Hotel Puerta del Mar|Pensión La Muralla", nombres(ciudad, R.id.lv_donde_dormir, R.id.lst_turismo_donde_dormir_nombre));
		View hotel = fila(ciudad, R.id.lv_donde_dormir, 0);
		// The type text is shown as it comes in the data.
		assertEquals("Hotel ****", texto(hotel, R.id.lst_turismo_donde_dormir_tipo));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.lst_turismo_donde_dormir_accesible).getVisibility());
		View pension = fila(ciudad, R.id.lv_donde_dormir, 1);
		assertEquals(View.GONE, pension.findViewById(R.id.lst_turismo_donde_dormir_accesible).getVisibility());
		assertEquals(View.GONE, pension.findViewById(R.id.lst_turismo_donde_dormir_q).getVisibility());

		TurismoDondeDormirLista alrededores = abrirDesde(menu, R.id.imgBtnTurismoDondeDormirAlrededores,
				TurismoDondeDormirLista.class, "localizacion", "Alrededores", R.id.lv_donde_dormir);
		TurismoDondeDormirDetalle detalle = abrirFila(alrededores, R.id.lv_donde_dormir, 0, TurismoDondeDormirDetalle.class);
		assertEquals("Casa Rural Los Olivos", texto(detalle, R.id.txt_donde_dormir_det_nombre));
		assertEquals("Casa rural", texto(detalle, R.id.txt_donde_dormir_det_tipo));
		assertEquals("968200213", texto(detalle, R.id.txt_donde_dormir_det_fax));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.img_donde_dormir_det_accesible).getVisibility());
		assertEquals(View.GONE, detalle.findViewById(R.id.img_donde_dormir_det_q).getVisibility());
		// With no street map link, the map button is hidden entirely.
		assertEquals(View.GONE, detalle.findViewById(R.id.donde_dormir_det_ver_mapa).getVisibility());
		comprobarContacto(detalle, R.id.txt_donde_dormir_det_telefono, "968200203", R.id.txt_donde_dormir_det_web,
				"http://casarurallosolivos.example", R.id.txt_donde_dormir_det_email, "losolivos@rural.example",
				R.id.txt_donde_dormir_det_direccion, "Camino de los Olivos s/n");
	}

	@Test
	public void queTeApeteceAbreCadaCategoriaConSusActividadesYSuDetalle() {
		TurismoQueTeApetece menu = abrir(TurismoQueTeApetece.class);
		int[] botones = { R.id.imgBtnTurismoQueTeApeteceBuceo, R.id.imgBtnTurismoQueTeApeteceGolf,
				R.id.imgBtnTurismoQueTeApeteceHidroterapia, R.id.imgBtnTurismoQueTeApeteceHipica,
				R.id.imgBtnTurismoQueTeApeteceTenis, R.id.imgBtnTurismoQueTeApetecePtoDeportivo,
				R.id.imgBtnTurismoQueTeApeteceVela, R.id.imgBtnTurismoQueTeApetecePiraguismo,
				R.id.imgBtnTurismoQueTeApeteceCharterNautico, R.id.imgBtnTurismoQueTeApeteceDeportesMotor,
				R.id.imgBtnTurismoQueTeApeteceMultiaventura };
		// The exact strings the buttons must put in the "categoria" extra, accents and spaces
		// included; each category has one activity in the stub data.
		String[] categorias = { "Buceo", "Golf", "Hidroterapia", "Hipica", "Tenis", "Puerto Deportivo", "Vela",
				"Piragüismo", "Chárter Náutico", "Deportes Motor", "Multiaventura" };
		String[] actividades = { "Centro de Buceo Cala del Faro", "Club de Golf Los Almendros", "Balneario de las Salinas",
				"Centro Ecuestre El Valle", "Club de Tenis Zalmevia", "Puerto Deportivo de Levante",
				"Escuela de Vela La Bahía", "Kayak Zalmevia", "Chárter Bahía Azul", "Karting Los Almendros",
				"Parque Aventura El Pinar" };
		// After the loop lista holds the last category, Multiaventura, whose first row is checked
		// next.
		TurismoQueTeApeteceLista lista = null;
		for (int i = 0; i < botones.length; i++) {
			lista = abrirDesde(menu, botones[i], TurismoQueTeApeteceLista.class, "categoria", categorias[i], R.id.lv_que_apetece);
			assertEquals(categorias[i], actividades[i], nombres(lista, R.id.lv_que_apetece, R.id.lst_turismo_que_apetece_nombre));
		}
		assertEquals("Pinar de Cabo Alto", texto(fila(lista, R.id.lv_que_apetece, 0), R.id.lst_turismo_que_apetece_direccion));

		TurismoQueTeApeteceDetalle detalle = abrirFila(lista, R.id.lv_que_apetece, 0, TurismoQueTeApeteceDetalle.class);
		assertEquals("Parque Aventura El Pinar", texto(detalle, R.id.txt_que_apetece_det_nombre));
		assertEquals("Multiaventura", texto(detalle, R.id.txt_que_apatece_det_tipo));
		assertEquals("968310011", texto(detalle, R.id.txt_que_apatece_det_fax));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.txt_que_apatece_det_descripcion).getVisibility());
		// The mobile number has its own question and is called with ACTION_CALL.
		Intent movil = responderSi(detalle, R.id.txt_que_apatece_det_movil, "¿Deseas llamar al móvil 610300011?");
		assertEquals(Intent.ACTION_CALL, movil.getAction());
		assertEquals("tel:610300011", movil.getDataString());
	}

	@Test
	public void rutasAbreCadaItinerarioConSusRutasYElDetalleSuCallejero() {
		TurismoRutas menu = abrir(TurismoRutas.class);
		int[] botones = { R.id.imgBtnTurismoRutasArqueologico, R.id.imgBtnTurismoRutasBarroco,
				R.id.imgBtnTurismoRutasModernista, R.id.imgBtnTurismoRutasContemporaneo, R.id.imgBtnTurismoRutasLiteraria };
		String[] categorias = { "Arqueológico", "Barroco", "Modernista", "Contemporáneo", "Ruta Literaria" };
		String[] rutas = { "La ciudad antigua|Puerto romano", "Iglesias y conventos", "La calle Mayor modernista",
				"Arquitectura del siglo XXI", "Los escritores del puerto" };
		// Every list stays open so that later steps can drive their lifecycles through
		// controladores.
		TurismoRutasLista[] listas = new TurismoRutasLista[botones.length];
		for (int i = 0; i < botones.length; i++) {
			TurismoRutasLista lista = abrirDesde(menu, botones[i], TurismoRutasLista.class, "categoria", categorias[i], R.id.lv_rutas);
			assertEquals(categorias[i], rutas[i], nombres(lista, R.id.lv_rutas, R.id.lst_turismo_rutas_nombre));
			listas[i] = lista;
		}
		// la primera lista, con otras abiertas después, abre su propia ruta
		TurismoRutasDetalle detalle = abrirFila(listas[0], R.id.lv_rutas, 1, TurismoRutasDetalle.class);
		// Row 1 of the first list must give that list's second route even though four more lists
		// were opened after it.
		assertEquals("Puerto romano", texto(detalle, R.id.txt_rutas_det_nombre));
		assertEquals("Itinerario Arqueológico", texto(detalle, R.id.txt_rutas_det_tipo));
		detalle.findViewById(R.id.rutas_det_ver_mapa_imagen).performClick();
		Intent callejero = siguiente(detalle);
		assertEquals(Intent.ACTION_VIEW, callejero.getAction());
		assertEquals("http://mapa.zalmevia.example/?ruta=arq2", callejero.getDataString());
		// atrás en la última lista: la estática pasa a la que vuelve al frente, y cerradas todas no retiene ninguna
		controladores.get(listas[3]).pause().stop();
		controladores.get(listas[4]).pause();
		controladores.get(listas[3]).restart().resume();
		controladores.get(listas[4]).stop().destroy();
		// After list 3 goes to the background, list 4 pauses, list 3 returns and list 4 is
		// destroyed, TurismoRutasLista.listView must point at list 3's ListView, the one that came
		// back to the front.
		assertSame(listas[3].findViewById(R.id.lv_rutas), TurismoRutasLista.listView);
		// Destroying the rest from newest to oldest must leave listView null, so no closed list is
		// still referenced.
		for (int i = 3; i >= 0; i--) controladores.get(listas[i]).pause().stop().destroy();
		assertNull(TurismoRutasLista.listView);
	}

	@Test
	public void sinConexionOConElServidorCaidoAvisaYUnaCategoriaVaciaDaUnaListaVacia() throws Exception {
		// Images on, so each list also stores photos; every photo must survive the failed refresh
		// below.
		ConfiguracionVO.mostrarImagenes = true;
		TurismoDondeComerLista comer = abrirLista(TurismoDondeComerLista.class, "localizacion", "Ciudad", R.id.lv_donde_comer);
		ConnectivityManager red = (ConnectivityManager) comer.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo conectada = red.getActiveNetworkInfo();
		// Without an active network, refresh only shows the off_line toast and the two loaded rows
		// stay.
		shadowOf(red).setActiveNetworkInfo(null);
		comer.findViewById(R.id.imgBtnRefrescarCab).performClick();
		assertEquals(comer.getString(R.string.off_line), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) comer.findViewById(R.id.lv_donde_comer)).getAdapter().getCount());

		shadowOf(red).setActiveNetworkInfo(conectada);
		TurismoRutasLista rutas = abrirLista(TurismoRutasLista.class, "categoria", "Arqueológico", R.id.lv_rutas);
		// Every list with a refresh button, each opened while the server is up so it has data and
		// photos; fotos is paired with listas by index.
		Activity[] listas = { rutas, comer, abrirLista(TurismoDondeDormirLista.class, "localizacion", "Ciudad", R.id.lv_donde_dormir),
				abrirLista(TurismoQueTeApeteceLista.class, "categoria", "Buceo", R.id.lv_que_apetece),
				cargada(abrir(TurismoCastillosLista.class), R.id.lv_castillos), cargada(abrir(TurismoGastronomiaLista.class), R.id.lv_gastronomia),
				cargada(abrir(TurismoCTTemporadaLista.class), R.id.lv_ct_temporada), cargada(abrir(CarteleraCineLista.class), R.id.lv_cine) };
		String[] fotos = { "Rutas/arq1", "DondeComer/1", "DondeDormir/1", "QueTeApetece/1", "Castillos/c1", "Gastronomia/r1", "CTTemporada/1", "CarteleraCine/1" };
		// The server stops after loading, so every refresh below fails.
		servir(null);
		for (int i = 0; i < listas.length; i++) {
			Activity lista = listas[i];
			lista.findViewById(R.id.imgBtnRefrescarCab).performClick();
			AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("¿Actualizar datos?", shadowOf(pregunta).getTitle().toString());
			// Clearing toasts means the wait below matches only the toast from this refresh.
			ShadowToast.reset();
			pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The error toast comes from posted work after the failed download, hence the polling.
			esperarHasta(() -> lista.getString(R.string.error_actualizacion).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue("la foto sigue: " + fotos[i], new File(ActivityGeneral.getPathFicherosAplicacion(lista) + fotos[i]).exists());
		}
		// The routes list keeps its two rows after the failed refresh.
		assertEquals(2, ((ListView) rutas.findViewById(R.id.lv_rutas)).getAdapter().getCount());

		File datos = carpeta.newFolder("datos");
		String todas = new String(Files.readAllBytes(new File("stubs/datos/queTeApetece.xml").toPath()), StandardCharsets.UTF_8);
		// Drops the line holding the activity with id 11, the only one in Multiaventura; .* does
		// not cross newlines, so only that line goes.
		Files.write(new File(datos, "queTeApetece.xml").toPath(),
				todas.replaceAll("<actividad><id>11</id>.*</actividad>\n", "").getBytes(StandardCharsets.UTF_8));
		servir(datos);
		// Reset as prepararApp does, so the lists opened next start as they would in a fresh test.
		ActivityGeneral.ultimaVersionDisponible = "";
		TurismoQueTeApeteceLista vacia = abrirLista(TurismoQueTeApeteceLista.class, "categoria", "Multiaventura", R.id.lv_que_apetece);
		// An empty category gives an adapter with zero rows, and the list view stays visible
		// instead of being hidden.
		assertEquals(0, ((ListView) vacia.findViewById(R.id.lv_que_apetece)).getAdapter().getCount());
		assertEquals(View.VISIBLE, vacia.findViewById(R.id.lv_que_apetece).getVisibility());
		// The other categories in the edited file still load.
		assertEquals("Centro de Buceo Cala del Faro",
				nombres(abrirLista(TurismoQueTeApeteceLista.class, "categoria", "Buceo", R.id.lv_que_apetece),
						R.id.lv_que_apetece, R.id.lst_turismo_que_apetece_nombre));
	}

	/** Pulsa el botón del menú, comprueba el extra del Intent y abre la lista ya cargada. */
	private static <T extends Activity> T abrirDesde(Activity menu, int boton, Class<T> clase, String extra, String valor,
			int idLista) {
		// Checking the extra proves the button passes its own location or category.
		menu.findViewById(boton).performClick();
		Intent intent = siguiente(menu);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		assertEquals(valor, intent.getStringExtra(extra));
		return cargada(abrir(clase, intent), idLista);
	}

	private static <T extends Activity> T abrirLista(Class<T> clase, String extra, String valor, int idLista) {
		return cargada(abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase).putExtra(extra, valor)), idLista);
	}

	/** Espera a que la lista tenga su adaptador y el aviso de "actualizando" se haya ido. */
	private static <T extends Activity> T cargada(T lista, int idLista) {
		View progreso = lista.findViewById(R.id.viewProgreso);
		ListView lv = (ListView) lista.findViewById(idLista);
		// Rows are read only after the adapter is set and the progress view is GONE; esperarHasta
		// fails after 15 s.
		esperarHasta(() -> lv.getAdapter() != null && progreso.getVisibility() == View.GONE);
		return lista;
	}

	private static View fila(Activity lista, int idLista, int posicion) {
		ListView lv = (ListView) lista.findViewById(idLista);
		// getView with a null convertView inflates a new row on each call, whatever the ListView
		// has laid out.
		return lv.getAdapter().getView(posicion, null, lv);
	}

	private static String nombres(Activity lista, int idLista, int idNombre) {
		ListView lv = (ListView) lista.findViewById(idLista);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// An empty adapter gives "".
			s.append(i > 0 ? "|" : "").append(texto(fila(lista, idLista, i), idNombre));
		}
		return s.toString();
	}

	/** Pulsa una fila y abre el detalle que pide, con la posición y el extra de la lista. */
	private static <T extends Activity> T abrirFila(Activity lista, int idLista, int posicion, Class<T> clase) {
		ListView lv = (ListView) lista.findViewById(idLista);
		// Passes the position as both position and id, the same path a tap takes to the list's
		// item click listener.
		lv.performItemClick(fila(lista, idLista, posicion), posicion, posicion);
		Intent intent = siguiente(lista);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		// The default -1 makes a missing extra fail instead of matching position 0.
		assertEquals(posicion, intent.getIntExtra("position", -1));
		return abrir(clase, intent);
	}

	/** Teléfono, web, correo y dirección: cada uno pregunta y, con SI, abre lo suyo. */
	private static void comprobarContacto(Activity detalle, int idTelefono, String telefono, int idWeb, String web,
			int idEmail, String email, int idDireccion, String direccion) {
		// Order checked: phone call, web, email through a chooser wrapping ACTION_SEND with the
		// address as the first EXTRA_EMAIL, then the address on a map.
		Intent llamada = responderSi(detalle, idTelefono, "¿Deseas llamar al teléfono " + telefono + "?");
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:" + telefono, llamada.getDataString());
		Intent navegador = responderSi(detalle, idWeb, "¿Deseas acceder a la página web?");
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(web, navegador.getDataString());
		Intent selector = responderSi(detalle, idEmail, "¿Deseas enviar un email?");
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(email, correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent mapa = responderSi(detalle, idDireccion, "¿Deseas localizar la dirección en un mapa?");
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		// The map query is the address followed by city and country, read back decoded through
		// getQueryParameter.
		assertEquals(direccion + ", Cartagena, España", Uri.parse(mapa.getDataString()).getQueryParameter("q"));
	}

	private static Intent responderSi(Activity detalle, int idVista, String pregunta) {
		detalle.findViewById(idVista).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(pregunta, shadowOf(dialogo).getTitle().toString());
		// The intent is started after the click is processed, so the loop below polls for it.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] abierto = new Intent[1];
		esperarHasta(() -> (abierto[0] = siguiente(detalle)) != null);
		return abierto[0];
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
