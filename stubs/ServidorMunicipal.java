/*
 * ServidorMunicipal: sustituto del servicio web municipal de Zalmevia.
 *
 * Reemplazo de trabajo, sólo con el JDK, del servicio web de la ciudad al que llama la app
 * (R.string.url_servicios_web + "getX.asp"). Escucha en 127.0.0.1:8095 y sirve los ficheros XML de
 * una carpeta de datos (stubs/datos por defecto), que lee en cada petición.
 *
 *   Arranque, desde la raíz del proyecto:  java stubs/ServidorMunicipal.java [carpetaDatos]
 *   En pruebas:  HttpServer s = ServidorMunicipal.iniciar(carpeta, 8095); ... s.stop(0);
 *
 * Al servir un fichero sustituye estas marcas:
 *   {hoy}, {hoy+N}, {hoy-N}  la fecha de hoy desplazada N días, en dd/MM/yyyy
 *   {anio}                   el año en curso
 *   {fotos}                  http://127.0.0.1:<puerto>/fotos/ (las fotos están en <carpetaDatos>/fotos)
 *
 * Nada se responde de memoria: getConfiguracion, los id_max_*, las versiones, la consulta del colegio
 * electoral y la solicitud del volante se calculan con los datos que se sirven.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ServidorMunicipal {

	public static final int PUERTO = 8095;
	public static final String CARPETA_DATOS = "stubs/datos";

	/** Categorías que pide ActivityGeneral.refrescarContenidos. */
	static final String[] CATEGORIAS_QUE_TE_APETECE = {"Buceo", "Golf", "Hidroterapia", "Hipica", "Puerto", "Tenis",
			"Vela", "Piraguismo", "CharterNautico", "DeportesMotor", "Multiaventura"};

	/** Servicios que devuelven su fichero tal cual (con las marcas sustituidas). */
	static final Map<String, String> FICHEROS = new HashMap<>();
	static {
		String[] pares = {"getNoticias", "noticias", "getPlayasEstado", "playasEstado", "getCTEnTemporada", "ctTemporada",
				"getCursos", "cursos", "getMotivosVolanteEmpadronamiento", "motivos", "getFarmacias", "farmacias",
				"getLineasAutobuses", "autobuses", "getSorteoNino", "sorteoNino", "getTurismoCastillos", "castillos",
				"getTurismoOficinas", "oficinas", "getTurismoGastronomia", "gastronomia", "getIncidenciasTrafico", "incidencias",
				"getTurismoPuertoCulturas", "puertoCulturas", "getTurismoHorarios", "horarios", "getCarteleraCine", "cartelera",
				"getAparcamientos", "aparcamientos", "getWifi", "wifi"};
		for (int i = 0; i < pares.length; i += 2) {
			FICHEROS.put(pares[i], pares[i + 1] + ".xml");
		}
	}

	private static final Pattern MARCA = Pattern.compile("\\{hoy([+-]\\d{1,5})?\\}|\\{anio\\}|\\{fotos\\}");

	private final File carpeta;
	private final int puerto;
	private final AtomicLong numeroSolicitud = new AtomicLong();

	private ServidorMunicipal(File carpeta, int puerto) {
		this.carpeta = carpeta;
		this.puerto = puerto;
	}

	public static void main(String[] args) throws IOException {
		File carpeta = new File(args.length > 0 ? args[0] : CARPETA_DATOS);
		iniciar(carpeta, PUERTO);
		System.out.println("Servidor municipal en http://127.0.0.1:" + PUERTO + "/ con los datos de " + carpeta.getAbsolutePath());
	}

	/** Arranca el servidor en 127.0.0.1:puerto y lo devuelve; se para con stop(0). */
	public static HttpServer iniciar(File carpetaDatos, int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", new ServidorMunicipal(carpetaDatos, servidor.getAddress().getPort())::atender);
		servidor.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread hilo = new Thread(r, "servidor-municipal");
			hilo.setDaemon(true);
			return hilo;
		}));
		servidor.start();
		return servidor;
	}

	/** Un servicio desconocido o una foto que no existe dan 404; cualquier otro fallo (falta un fichero...), 500. */
	private void atender(HttpExchange peticion) throws IOException {
		int codigo = 200;
		String tipo = "text/xml; charset=UTF-8";
		String ruta = peticion.getRequestURI().getRawPath();
		byte[] cuerpo;
		try {
			if (ruta.startsWith("/fotos/")) {
				cuerpo = foto(ruta.substring(7));
				tipo = "image/png";
			} else {
				String xml = responder(ruta.substring(1), leerParametros(peticion.getRequestURI().getRawQuery()));
				cuerpo = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
			}
			if (cuerpo == null) {
				codigo = 404;
				tipo = "text/plain; charset=UTF-8";
				cuerpo = ("No existe " + ruta).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			codigo = 500;
			tipo = "text/plain; charset=UTF-8";
			cuerpo = ("Error en " + ruta + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		try (peticion) {
			peticion.getResponseHeaders().set("Content-Type", tipo);
			peticion.sendResponseHeaders(codigo, cuerpo.length);
			peticion.getResponseBody().write(cuerpo);
		}
	}

	/** La respuesta XML de "servicio.asp", o null si no existe ese servicio. */
	String responder(String nombre, Map<String, String> parametros) throws Exception {
		if (!nombre.endsWith(".asp")) {
			return null;
		}
		String servicio = nombre.substring(0, nombre.length() - 4);
		switch (servicio) {
			case "getConfiguracion": return configuracion();
			case "getTablon": return serializar(conIdMax("tablon.xml", "noticia", "id_max_tablon"));
			case "getPlayas": return serializar(conIdMax("playas.xml", "playa", "id_max_playa"));
			case "getTelefonosInteres": return serializar(conVersion("telefonos.xml"));
			case "getMercadillos": return serializar(conVersion("mercadillos.xml"));
			case "getCalendarioLaboral": return serializar(conVersion("calendarioLaboral.xml"));
			case "getTurismoDondeComerCiudad": return serializar(filtrar("dondeComer.xml", "lugar", "localizacion", "Ciudad"));
			case "getTurismoDondeComerAlrededor": return serializar(filtrar("dondeComer.xml", "lugar", "localizacion", "Alrededor"));
			case "getTurismoDondeDormirCiudad": return serializar(filtrar("dondeDormir.xml", "lugar", "localizacion", "Ciudad"));
			case "getTurismoDondeDormirAlrededor": return serializar(filtrar("dondeDormir.xml", "lugar", "localizacion", "Alrededor"));
			case "getTurismoRutas": return serializar(filtrar("rutas.xml", "ruta", "categoria", parametros.get("categoria")));
			case "getConsultaColegioElectoral": return consultaColegio(parametros.get("dni"));
			case "accSolicitarVolanteEmpadronamiento": return solicitarVolante(parametros);
			default:
		}
		String prefijo = "getTurismoQueTeApetece";
		if (servicio.startsWith(prefijo) && servicio.length() > prefijo.length()) {
			return serializar(filtrar("queTeApetece.xml", "actividad", "categoria", servicio.substring(prefijo.length())));
		}
		String fichero = FICHEROS.get(servicio);
		if (fichero == null) {
			return null;
		}
		String texto = leer(fichero);
		analizar(texto);
		return texto;
	}

	/**
	 * Resume lo que sirve cada servicio, con los elementos que lee la app. Un fichero que falta o no se
	 * puede leer cuenta como contenido vacío (id 0, versión "sin_datos"), para que una prueba que sólo
	 * escribe sus propios ficheros reciba igualmente una configuración completa.
	 */
	String configuracion() {
		Map<String, String> c = new LinkedHashMap<>();
		Element aplicacion = raiz("aplicacion.xml");
		c.put("ultima_version_android", aplicacion == null ? "sin_datos" : valorNoNulo(aplicacion, "ultima_version_android"));
		c.put("id_max_donde_comer", "" + idMaxFiltrado("dondeComer.xml", "lugar", "localizacion", "Ciudad", "Alrededor"));
		c.put("id_max_donde_dormir", "" + idMaxFiltrado("dondeDormir.xml", "lugar", "localizacion", "Ciudad", "Alrededor"));
		Element temporada = raiz("ctTemporada.xml");
		c.put("ct_en_temporada", temporada == null ? "" : valorNoNulo(temporada, "temporada"));
		c.put("ct_en_temporada_periodo", temporada == null ? "" : valorNoNulo(temporada, "periodo"));
		c.put("ct_en_temporada_id_max", "" + idMax(temporada, "evento"));
		c.put("id_max_que_te_apetece", "" + idMaxFiltrado("queTeApetece.xml", "actividad", "categoria", CATEGORIAS_QUE_TE_APETECE));
		c.put("version_rutas_turisticas", versionFichero("rutas.xml"));
		c.put("id_max_cursos", "" + idMax(raiz("cursos.xml"), "curso"));
		long sumaMotivos = 0;
		for (Element motivo : elementos(raiz("motivos.xml"), "motivo")) {
			sumaMotivos += numero(valor(motivo, "codigo"), 0);
		}
		c.put("sum_id_motivos_volante_empadronamiento", "" + sumaMotivos);
		c.put("version_farmacias", versionFichero("farmacias.xml"));
		c.put("version_autobuses", versionFichero("autobuses.xml"));
		c.put("version_telefonos_interes", versionServida("telefonos.xml"));
		c.put("version_mercadillos", versionServida("mercadillos.xml"));
		c.put("fecha_max_calendario_laboral", versionServida("calendarioLaboral.xml"));
		c.put("version_castillos", versionFichero("castillos.xml"));
		c.put("version_oficinas_turismo", versionFichero("oficinas.xml"));
		c.put("version_gastronomia", versionFichero("gastronomia.xml"));
		c.put("id_max_incidencia_trafico", "" + idMax(raiz("incidencias.xml"), "incidencia"));
		c.put("version_puerto_culturas", versionFichero("puertoCulturas.xml"));
		c.put("version_horarios", versionFichero("horarios.xml"));
		c.put("version_cartelera_cine", versionFichero("cartelera.xml"));
		c.put("version_aparcamientos", versionFichero("aparcamientos.xml"));
		c.put("version_wifi", versionFichero("wifi.xml"));
		c.put("id_max_tablon", "" + idMax(raiz("tablon.xml"), "noticia"));
		c.put("id_max_playas", "" + idMax(raiz("playas.xml"), "playa"));
		List<Element> fechas = elementos(raiz("playasEstado.xml"), "fecha_actualizacion");
		c.put("playas_fecha_actualizacion", fechas.isEmpty() ? "" : primerValor(fechas.get(0)));

		StringBuilder xml = new StringBuilder("<configuracion>");
		c.forEach((nombre, valor) -> etiqueta(xml, nombre, valor));
		return xml.append("</configuracion>").toString();
	}

	interface Lectura {
		Document leer() throws Exception;
	}

	/** El documento, o null si no se puede leer (con un aviso si el fichero está pero no vale). */
	private static Document opcional(Lectura lectura) {
		try {
			return lectura.leer();
		} catch (Exception e) {
			avisar(e);
			return null;
		}
	}

	private static void avisar(Exception e) {
		if (!(e instanceof FileNotFoundException)) {
			System.err.println("getConfiguracion: " + e.getMessage());
		}
	}

	private Element raiz(String fichero) {
		Document d = opcional(() -> analizar(leer(fichero)));
		return d == null ? null : d.getDocumentElement();
	}

	/** El id máximo de lo que sirven, juntos, los servicios que filtran un fichero. */
	private long idMaxFiltrado(String fichero, String item, String campo, String... pedidos) {
		long max = 0;
		for (String pedido : pedidos) {
			Document d = opcional(() -> filtrar(fichero, item, campo, pedido));
			max = Math.max(max, idMax(d == null ? null : d.getDocumentElement(), item));
		}
		return max;
	}

	/** Versión de un fichero que se sirve tal cual: la huella de lo que se sirve hoy. */
	private String versionFichero(String fichero) {
		try {
			String texto = leer(fichero);
			analizar(texto);
			return huella(texto);
		} catch (Exception e) {
			avisar(e);
			return "sin_datos";
		}
	}

	/** La versión que va dentro de la respuesta. */
	private String versionServida(String fichero) {
		Document d = opcional(() -> conVersion(fichero));
		return d == null ? "sin_datos" : valorNoNulo(d.getDocumentElement(), "version");
	}

	/** Pone al principio el id máximo de los items, el elemento que ActivityGeneral lee de tablon y playas. */
	Document conIdMax(String fichero, String item, String etiquetaMax) throws Exception {
		Document d = analizar(leer(fichero));
		Element raiz = d.getDocumentElement();
		for (Element viejo : elementos(raiz, etiquetaMax)) {
			viejo.getParentNode().removeChild(viejo);
		}
		Element max = d.createElement(etiquetaMax);
		max.setTextContent("" + idMax(raiz, item));
		raiz.insertBefore(max, raiz.getFirstChild());
		return d;
	}

	/** Si la raíz no trae un hijo version, se le pone uno con la huella del fichero. */
	Document conVersion(String fichero) throws Exception {
		String texto = leer(fichero);
		Document d = analizar(texto);
		Element raiz = d.getDocumentElement();
		if (valor(raiz, "version") == null) {
			Element version = d.createElement("version");
			version.setTextContent(huella(texto));
			raiz.insertBefore(version, raiz.getFirstChild());
		}
		return d;
	}

	/**
	 * Deja los items cuyo campo, sin tildes, espacios ni mayúsculas, empieza por lo pedido
	 * ("Contemporaneo" da "Contemporáneo", "Ruta" da "Ruta Literaria", "Alrededor" da "Alrededores").
	 * Sin nada pedido no deja ninguno.
	 */
	Document filtrar(String fichero, String item, String campo, String pedido) throws Exception {
		Document d = analizar(leer(fichero));
		String clave = normalizar(pedido);
		for (Element e : elementos(d.getDocumentElement(), item)) {
			if (clave.isEmpty() || !normalizar(valor(e, campo)).startsWith(clave)) {
				Node siguiente = e.getNextSibling();
				if (siguiente != null && siguiente.getNodeType() == Node.TEXT_NODE && siguiente.getNodeValue().isBlank()) {
					siguiente.getParentNode().removeChild(siguiente);
				}
				e.getParentNode().removeChild(e);
			}
		}
		return d;
	}

	String consultaColegio(String dni) throws Exception {
		Element persona = buscarPersona(analizar(leer("censo.xml")), dni);
		StringBuilder xml = new StringBuilder("<consulta_colegio>");
		if (normalizarDni(dni).isEmpty()) {
			error(xml, "DNI_VACIO", "Indique un DNI para consultar su colegio electoral.");
		} else if (persona == null) {
			error(xml, "DNI_NO_CENSADO", "El DNI " + dni + " no figura en el censo electoral de Zalmevia.");
		} else {
			error(xml, "OK", "");
			for (String campo : new String[] {"dni", "distrito", "seccion", "mesa", "colegio", "direccion", "poblacion"}) {
				etiqueta(xml, campo, valorNoNulo(persona, campo));
			}
		}
		return xml.append("</consulta_colegio>").toString();
	}

	String solicitarVolante(Map<String, String> p) throws Exception {
		Element persona = buscarPersona(analizar(leer("censo.xml")), p.get("dni"));
		String idMotivo = p.getOrDefault("idMotivo", "").trim();
		String observaciones = p.getOrDefault("observaciones", "").trim();
		Element motivo = null;
		for (Element m : elementos(analizar(leer("motivos.xml")).getDocumentElement(), "motivo")) {
			if (!idMotivo.isEmpty() && idMotivo.equals(valorNoNulo(m, "codigo").trim())) {
				motivo = m;
			}
		}
		StringBuilder xml = new StringBuilder("<solicitud_volante>");
		if (normalizarDni(p.get("dni")).isEmpty()) {
			error(xml, "DNI_VACIO", "Indique el DNI de la persona empadronada.");
		} else if (persona == null) {
			error(xml, "DNI_NO_EMPADRONADO", "El DNI " + p.get("dni") + " no figura en el padrón municipal de Zalmevia.");
		} else if (motivo == null) {
			error(xml, "MOTIVO_NO_VALIDO", idMotivo.isEmpty() ? "Indique el motivo de la solicitud."
					: "El motivo " + idMotivo + " no es ninguno de los motivos admitidos.");
		} else {
			long numero = numeroSolicitud.incrementAndGet();
			String mensaje = "Solicitud nº " + numero + " registrada: volante de empadronamiento de "
					+ valorNoNulo(persona, "nombre") + " por el motivo «" + valorNoNulo(motivo, "descripcion") + "».";
			error(xml, "OK", observaciones.isEmpty() ? mensaje : mensaje + " Observaciones: " + observaciones);
			etiqueta(xml, "respuesta", "" + numero);
		}
		return xml.append("</solicitud_volante>").toString();
	}

	private static Element buscarPersona(Document censo, String dni) {
		String clave = normalizarDni(dni);
		for (Element persona : elementos(censo.getDocumentElement(), "persona")) {
			if (!clave.isEmpty() && clave.equals(normalizarDni(valor(persona, "dni")))) {
				return persona;
			}
		}
		return null;
	}

	private static String normalizarDni(String dni) {
		return dni == null ? "" : dni.toUpperCase(Locale.ROOT).replaceAll("[^0-9A-Z]", "");
	}

	/** cod_error y mensaje_error, que leen ColegioElectoralResultado y VolanteEmpadronamientoResultado. */
	private static void error(StringBuilder xml, String codigo, String mensaje) {
		etiqueta(xml, "cod_error", codigo);
		etiqueta(xml, "mensaje_error", mensaje);
	}

	/** Una foto de <carpeta>/fotos, o null si no existe. */
	private byte[] foto(String nombre) throws IOException {
		File f = new File(new File(carpeta, "fotos"), nombre);
		return nombre.matches("[A-Za-z0-9_-]+\\.png") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Lee un fichero de datos (UTF-8) y sustituye las marcas de fecha, año y fotos. */
	String leer(String fichero) throws IOException {
		File f = new File(carpeta, fichero);
		if (!f.isFile()) {
			throw new FileNotFoundException("falta el fichero de datos " + f);
		}
		String texto = Files.readString(f.toPath()).replace("\uFEFF", "");
		LocalDate hoy = LocalDate.now();
		Matcher m = MARCA.matcher(texto);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String sustituto;
			if (m.group().startsWith("{hoy")) {
				long dias = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
				sustituto = hoy.plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
			} else if (m.group().equals("{anio}")) {
				sustituto = "" + hoy.getYear();
			} else {
				sustituto = "http://127.0.0.1:" + puerto + "/fotos/";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(sustituto));
		}
		return m.appendTail(sb).toString();
	}

	static Document analizar(String texto) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		try {
			fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// Un analizador sin esa opción: los datos no traen DOCTYPE.
		}
		DocumentBuilder analizador = fabrica.newDocumentBuilder();
		analizador.setErrorHandler(new DefaultHandler());
		return analizador.parse(new InputSource(new StringReader(texto)));
	}

	/** Escribe el documento sin añadir espacios (la app lee el primer nodo de cada campo), con sus CDATA. */
	static String serializar(Document d) {
		StringBuilder sb = new StringBuilder();
		escribir(d.getDocumentElement(), sb);
		return sb.toString();
	}

	private static void escribir(Node n, StringBuilder sb) {
		if (n.getNodeType() == Node.TEXT_NODE) {
			sb.append(escapar(n.getNodeValue()));
		} else if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
			sb.append("<![CDATA[").append(n.getNodeValue().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
		} else if (n.getNodeType() == Node.ELEMENT_NODE) {
			sb.append('<').append(n.getNodeName());
			NamedNodeMap atributos = n.getAttributes();
			for (int i = 0; i < atributos.getLength(); i++) {
				Node a = atributos.item(i);
				sb.append(' ').append(a.getNodeName()).append("=\"").append(escapar(a.getNodeValue()).replace("\"", "&quot;")).append('"');
			}
			if (!n.hasChildNodes()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Node h = n.getFirstChild(); h != null; h = h.getNextSibling()) {
				escribir(h, sb);
			}
			sb.append("</").append(n.getNodeName()).append('>');
		}
	}

	private static void etiqueta(StringBuilder sb, String nombre, String valor) {
		sb.append('<').append(nombre).append('>').append(escapar(valor)).append("</").append(nombre).append('>');
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Los elementos con esa etiqueta bajo la raíz (ninguno si es null), copiados para poder quitarlos. */
	static List<Element> elementos(Element raiz, String etiqueta) {
		List<Element> lista = new ArrayList<>();
		NodeList nodos = raiz == null ? null : raiz.getElementsByTagName(etiqueta);
		for (int i = 0; nodos != null && i < nodos.getLength(); i++) {
			lista.add((Element) nodos.item(i));
		}
		return lista;
	}

	/** Un hijo directo como lo lee la app: el valor de su primer nodo, sin recortar; null si no está. */
	static String valor(Element padre, String hijo) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && hijo.equals(n.getNodeName())) {
				return primerValor(n);
			}
		}
		return null;
	}

	static String valorNoNulo(Element padre, String hijo) {
		return Objects.toString(valor(padre, hijo), "");
	}

	static String primerValor(Node n) {
		Node hijo = n.getFirstChild();
		return hijo == null ? "" : Objects.toString(hijo.getNodeValue(), "");
	}

	/** El mayor id numérico de los items, desde 0, como lo calcula la app. */
	static long idMax(Element raiz, String item) {
		long max = 0;
		for (Element e : elementos(raiz, item)) {
			max = Math.max(max, numero(valor(e, "id"), -1));
		}
		return max;
	}

	static long numero(String s, long porDefecto) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return porDefecto;
		}
	}

	static String normalizar(String s) {
		String sinTildes = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return sinTildes.replaceAll("[^\\p{Alnum}]", "").toLowerCase(Locale.ROOT);
	}

	static String huella(String texto) throws Exception {
		byte[] resumen = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(resumen, 0, 6);
	}

	/** Parámetros de la consulta. La app no codifica todos: lo que no se puede decodificar queda tal cual. */
	static Map<String, String> leerParametros(String consulta) {
		Map<String, String> parametros = new HashMap<>();
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			int igual = par.indexOf('=');
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			if (valor.chars().anyMatch(ch -> ch > 0x7F) && valor.chars().allMatch(ch -> ch <= 0xFF)) {
				// Bytes UTF-8 sin codificar, que el servidor HTTP lee como ISO-8859-1.
				valor = new String(valor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
			try {
				valor = URLDecoder.decode(valor, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// se queda sin decodificar
			}
			parametros.putIfAbsent(igual < 0 ? par : par.substring(0, igual), valor);
		}
		return parametros;
	}
}
