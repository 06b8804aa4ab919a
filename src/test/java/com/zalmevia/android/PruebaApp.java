/*
 * Shared base for the Robolectric tests. Before each test it clears static state the app keeps
 * between screens and starts the stub HTTP server on a fixed port over stubs/datos; after each
 * test it stops the server. Activities are opened through abrir, which keeps each controller so a
 * test can drive lifecycle steps later. Background results reach the views only through the main
 * looper, so tests wait with esperarHasta, which pumps it.
 */
package com.zalmevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServidorMunicipal;

/**
 * Base de las pruebas: arranca el sustituto del servicio web (stubs/) con sus datos, o con los
 * que escribe la prueba, y olvida la configuración que otra prueba dejó en memoria.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	/**
	 * servir always binds this same port, so the previous server must be stopped before a new one
	 * starts.
	 */
	static final int PUERTO = 8095;

	HttpServer servidor;

	/** El controlador de cada pantalla abierta, para llevarla por su ciclo de vida. */
	static final Map<Activity, ActivityController<?>> controladores = new HashMap<>();

	@Before
	public void prepararApp() throws Exception {
		// These statics outlive a single test in the same JVM; left over, they would change how
		// the next test's screens start.
		ActivityGeneral.ultimaVersionDisponible = "";
		controladores.clear();
		ConfiguracionVO.mostrarImagenes = false;
		servir(new File("stubs/datos"));
	}

	@After
	public void pararServidor() {
		// stop(0) returns without waiting for exchanges in progress; nulling the field makes a
		// second call do nothing.
		if (servidor != null) servidor.stop(0);
		servidor = null;
	}

	/** Sirve la carpeta dada en lugar de la actual; null deja el servidor parado. */
	void servir(File carpetaDatos) throws Exception {
		// Stopping first frees the port before the new server binds to it.
		pararServidor();
		if (carpetaDatos != null) servidor = ServidorMunicipal.iniciar(carpetaDatos, PUERTO);
	}

	/** Guarda parámetros en config.properties, como lo haría la aplicación. */
	static void guardarParametros(String... claveValor) throws Exception {
		File carpeta = new File(ActivityGeneral.getPathFicherosAplicacion(RuntimeEnvironment.getApplication()));
		carpeta.mkdirs();
		File fichero = new File(carpeta, "config.properties");
		Properties p = new Properties();
		// Keys already in the file are kept and only the given ones are overwritten, so several
		// calls add up.
		if (fichero.exists()) p.load(new java.io.FileInputStream(fichero));
		// Arguments are read in key, value pairs; an odd count throws when claveValor[i + 1] runs
		// past the end.
		for (int i = 0; i < claveValor.length; i += 2) p.setProperty(claveValor[i], claveValor[i + 1]);
		p.store(new FileOutputStream(fichero), null);
	}

	static <T extends Activity> T abrir(Class<T> clase) {
		return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup takes the activity through create, start and resume until it is visible.
		ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
		T activity = controlador.get();
		controladores.put(activity, controlador);
		// A 300 ms pump with a condition that is never true lets work posted during start-up reach
		// the views before the test reads them.
		esperar(() -> false, 300);
		return activity;
	}

	/** Ejecuta lo que los hilos publican en el hilo principal hasta que se cumple la condición. */
	static void esperarHasta(BooleanSupplier condicion) {
		if (!esperar(condicion, 15000)) throw new AssertionError("la condición no se cumplió a tiempo");
	}

	/**
	 * Alternates idling the main looper, testing the condition and sleeping 20 ms until the
	 * deadline. The last idle and test after the loop catch work that arrived during the final
	 * sleep. An interrupt returns false.
	 */
	private static boolean esperar(BooleanSupplier condicion, long milisegundos) {
		long fin = System.currentTimeMillis() + milisegundos;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < fin);
		shadowOf(Looper.getMainLooper()).idle();
		return condicion.getAsBoolean();
	}

	static Intent siguiente(Activity activity) {
		// Returns the oldest started intent not yet read and removes it from the queue, or null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
