/*
 * Opens the launcher screen, or the class named by the pantalla system property, at 360×640 dp
 * with native graphics, waits three seconds while running posted work, then draws the window's
 * decor view into an ARGB bitmap and writes it as a PNG. Images are turned on in the saved
 * configuration before the screen opens.
 */
package com.zalmevia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * No es una prueba: arranca la aplicación por su lanzador y guarda la pantalla en
 * target/pantallazo.png. Se ejecuta a mano: mvn test -Dtest=Pantallazo
 * (-Dpantalla=NoticiasLista guarda esa otra pantalla).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Pantallazo extends PruebaApp {

	@Test
	public void guardarPantalla() throws Exception {
		guardarParametros("descargar_imagenes", "S");
		String pantalla = System.getProperty("pantalla", "");
		// An empty property selects the launcher intent; otherwise the short name gets the package
		// prefix, so NoticiasLista becomes com.zalmevia.android.NoticiasLista.
		Intent intent = "".equals(pantalla)
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalmevia.android")
				: new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.zalmevia.android." + pantalla);
		// The class is loaded from the intent's component so both branches share one abrir call; a
		// class that is not an Activity fails in asSubclass.
		Activity activity = abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// deja que las descargas en segundo plano terminen y se pinten
		long fin = System.currentTimeMillis() + 3000;
		// The condition is only time, but esperarHasta keeps idling the main looper meanwhile,
		// which lets results from background work reach the views.
		esperarHasta(() -> System.currentTimeMillis() > fin);
		View vista = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(bitmap));
		try (FileOutputStream salida = new FileOutputStream("target/pantallazo.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
