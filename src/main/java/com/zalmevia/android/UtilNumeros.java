package com.zalmevia.android;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utilidades de conversión y manipulación de números.
 */
public class UtilNumeros {
	
	/**
	 * Función que nos devuelve un hexadecimal en una cadena
	 * @param numero
	 * @param numPosiciones
	 * @return el número en hexadecimal con ceros a la izquierda hasta numPosiciones.
	 */
	public static final String intToHex(int numero, int numPosiciones) {
		// Negative numbers give their 8-digit two's complement form. Values longer than
		// numPosiciones are not truncated. Example: intToHex(255, 4) gives "00FF".
		String s = Integer.toHexString(numero).toUpperCase();
		StringBuffer sb = new StringBuffer();
		for (int i=s.length(); i<numPosiciones; i++) {
			// Añado ceros a la izquierda como relleno
			sb.append("0");
		}
		return sb.toString() + s;
	}	

	/**
	 * Método para convertir un int con signo en un int sin signo en Java.
	 * Esto es convertir -128 en 128 equivalente para un byte en C.
	 * 
	 * @param numero número que será convertido.
	 * @return devuelve el número sin signo.
	 */
	public static final int intToByteSinSigno(int numero) {
		// Reduces modulo 256 into 0..255, e.g. -128 gives 128 and 300 gives 44. Each pass moves by
		// 256, so the number of passes grows with the magnitude.
		while (numero < 0 || numero > 255) {
			if (numero > 255) {
				numero = numero - 256;
			}
			else if (numero < 0) {
				numero = numero + 256;
			}
		}
		return numero;
	}
	
	
	/**
	 * Función que convierte un String a int.
	 * @param cadena String que se quiere convertir a int.
	 * @param defecto Valor devuelto si hay error
	 * @return el String convertido a int o el valor predefinido si hay algún error.
	 */
	public static final int strToIntDef(String cadena, int defecto) {
		int aceptable = defecto;    
		try {
			// null, non-numeric text and values outside the int range all return defecto.
			aceptable = Integer.parseInt(cadena);
		}
		catch (Exception e) {
		}
		return aceptable;
	}
	
	public static final long strToLongDef(String cadena, long defecto) {
		long aceptable = defecto;    
		try {
			aceptable = Long.parseLong(cadena);
		}
		catch (Exception e) {
		}
		return aceptable;
	}	
	
	/**
	 * Realiza la conversión de String a long teniendo en cuenta la casuística de que el texto pueda 
	 * ser vacío en este caso devolvería el valor que se indica por parametro.
	 * 
	 * @param cadena            String a convertir
	 * @param valorSiVacio      Valor a devolver si la cadena es vacia
	 * @param valorDefecto      Valor por defecto que representa un error
	 * @return long
	 */
	public static final long strToLongDefTrataVacio(String cadena, long valorSiVacio, long valorDefecto) {
		long i;
		try {
			i=valorDefecto;
		    // null returns valorDefecto and "" returns valorSiVacio. Whitespace-only or
		    // non-numeric text fails to parse and returns valorDefecto.
		    if (cadena!=null) {
		    	if (cadena.equals("")) {
		    		i=valorSiVacio;
		    	}
		    	else
		    	{
		    		i = Long.parseLong(cadena);
		    	}
		    }
		}
		catch (Exception e) {
			i=valorDefecto;
		}
		return i;
	}
	
	
	
	/**
	 * Convierte un string a un double, "-185.67" pasa a ser -185.67.
	 * 
	 * @param aNum
	 * @return el número convertido o 0 si la cadena es vacía, "NULL" o no es un número.
	 */
	public static double strToDouble(String aNum){
		
		double num = 0;
		// Si el número que se envia viene vacio devolvemos 0
		if (aNum == null 
				|| aNum.trim().equalsIgnoreCase("") 
				|| aNum.trim().equalsIgnoreCase("NULL")) {
			num = 0.0;
		}
		else {
			try {
				// Parse errors leave num at 0. Double also accepts forms such as "1e3", "NaN" and
				// "Infinity".
				num = new Double(aNum).doubleValue();
			}
			catch (Exception e) {
			}
		}
        return num;
	} 	
 
	/**
 	 * Convierte un string a un double usando strToDouble.
	 * @param aNum contiene el número en formato String.
	 * @param defecto valor devuelto si se produce una excepción.
	 * @return el número convertido a double o el valor por defecto si hay error.
	 */
	public static double strToDoubleDef(String aNum, double defecto){
		double num;
		try {
			num=strToDouble(aNum);
			// strToDouble da 0 también si el texto no es un número: se vuelve a leer para que el error llegue aquí
			if (num == 0 && aNum != null && !aNum.trim().equals("") && !aNum.trim().equalsIgnoreCase("NULL")) num = new Double(aNum).doubleValue();
		}
		catch (Exception E){
			num=defecto;
		}
		return num;
		
	} 	
	
	/**
	 * Convierte un string literal de un número Español a un número de la clase Double
	 * \p Ejemplos: 
	 * \p 1.345,67 => 1345.67
	 * @param param número escrito en español que se quiere convertir en number.
	 * @return el número convertido o 0 si ha habido algún problema.
	 */
	public static final double strESToDouble(String param){
		StringBuffer aux;
		String nuevoNum;
		if (param!=null)
		{		
			aux = new StringBuffer(param);
	        // Every dot is removed as a thousands separator, so "1.5" becomes 15. The comma then
	        // becomes the decimal point: "1.345,67" gives 1345.67. A null param gives 0.
	        while (aux.toString().indexOf(".") != -1)  //Mientras haya puntos
	        {
	            //Eliminar porque son separadores de miles
	            aux = aux.deleteCharAt(aux.toString().indexOf("."));
	        }
	        nuevoNum = aux.toString().replace(',', '.');
	        param=nuevoNum;
		}
		return strToDouble(param);	
	}

	public static final double strESToDoubleDef(String param, double defecto){
		double res;
		try {
			res=strESToDouble(param);
			// strESToDouble da 0 también si el texto no es un número: strToDoubleDef lo distingue
			if (res == 0 && param != null) res = strToDoubleDef(param.replace(".", "").replace(',', '.'), defecto);
		}
		catch (Exception E){
			res=defecto;
		}			
		return res;
	} 	
	
	/**
	 * Convierte un double a un string con el formato numérico del idioma y país indicados.
	 * 
	 * @param numero 
	 * @param pais
	 * @param idioma
	 * @return un String con el número convertido y formateado o null si hay algún error.
	 */
	public static final String numberToString(double numero, String pais, String idioma){
		
		String retorno = null;
		try {
			// Separators depend on the given locale. Any exception returns null.
			Locale donde = new Locale(idioma, pais);
			NumberFormat formato = NumberFormat.getInstance(donde);
			retorno = formato.format(numero);
		}
		catch (Exception e) {
		}
        return(retorno);
	} 
	
	/**
	 * Convierte un double a un string con formato #.##0,00 usando un . para separar los miles y una , para los decimales.
	 * @param numero 
	 * @return un String con el número convertido y formateado.
	 */
	public static final String numberToStringES(double numero){
	    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	    dfs.setDecimalSeparator(',');
	    dfs.setMonetaryDecimalSeparator(',');
	    dfs.setGroupingSeparator('.');

	    // Always two decimals, with "." for thousands. Example: 1234.5 gives "1.234,50".
	    // DecimalFormat rounds half-even by default.
	    DecimalFormat df = new DecimalFormat("#,##0.00", dfs);
	    
	    return  df.format(numero);
	} 
	
	public static final String numberToString(double numero, String formato) {
	    // Uses the default locale's symbols, so the separators vary with the device.
	    DecimalFormat df = new DecimalFormat(formato);
	    return df.format(numero);
	}
	
	/**
	 * Only static methods; no instances.
	 */
	private UtilNumeros() {
	}
}
