package com.zalmevia.android;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class UtilFicheros {

  	/**
  	 * Devuelve si se ha podido guardar el fichero.
  	 * 
  	 * @param ruta
  	 * @param texto
  	 * @return true si se ha guardado el fichero y false si ha habido algún error.
  	 */
	public static boolean guardarFicheroSobreescribiendo(String ruta, String texto) {
		// File.delete reports failure by returning false rather than throwing, so guardado changes
		// here only if an exception is raised. FileWriter truncates an existing file in any case.
		boolean guardado = true;
		File fichero= new File(ruta);
		if(fichero.exists()) {
			try {
				fichero.delete( );
			} catch(Exception e) {
				guardado = false;
			}
		}
		
		if (guardado == true) {
			try {
				// FileWriter uses the platform default encoding.
				BufferedWriter bw = new BufferedWriter(new FileWriter(ruta));
				try {
					bw.write(texto);
				} finally {
					// Se cierra también si la escritura falla
					bw.close();
				}
			} catch (Exception e) {
				guardado = false;
			}
		}
		return guardado;	
	}
	
}
