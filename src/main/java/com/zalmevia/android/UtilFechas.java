package com.zalmevia.android;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utilidades de Fechas
 */
public class UtilFechas {

	/**
	 * Método que permite convertir un String con un formato de fecha "AAAA-MM-DD" en otro
	 * con otro formato de fecha "DD-MM-AAAA".
	 * 
	 * @param f fecha en formato "AAAA-MM-DD" (java.sql.Date)
	 * 
	 * @return devuelve la fecha en formato "DD-MM-AAAA" (String)
	 */
	public static String cambiaOrden(String f) {
		// Fixed positions: "AAAA-MM-DD" becomes "DD-MM-AAAA". substring(8) keeps everything after
		// the day, so any trailing text stays in the result.
		return f.substring(8) + '-' + f.substring(5,7) + '-' + f.substring(0,4);
	}
	
	public static Date aJavaUtilDate(java.sql.Date sqlDate)
	{
		return (sqlDate==null)?null: new Date(sqlDate.getTime());
	}
	
	/**
	 * Returns yyyyMMdd with no separators; month and day are zero-padded, the year is not.
	 * Example: restaDias(1, 3, 2000, 1) gives "20000229".
	 */
	public static String restaDias(int dia, int mes, int anyo,int resta)
	{
		int valor=-1*resta;
		
        /*Creamos nuestro objeto Calendar*/
        Calendar miCalendario= Calendar.getInstance();
        /*Lo inicializamos con la fecha indicada*/
        miCalendario.set(anyo, mes - 1, dia);
        /*Restamos los dias*/
        miCalendario.add(Calendar.DATE, valor);
        /*Obtenemos la cadena con la que queremos trabajar*/
        String miAnyo= String.valueOf(miCalendario.get(Calendar.YEAR));
        String miMes= ((miCalendario.get(Calendar.MONTH) + 1)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.MONTH) + 1)
                :String.valueOf(miCalendario.get(Calendar.MONTH) + 1);
        String miDia= (miCalendario.get(Calendar.DAY_OF_MONTH)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH))
                :String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH));  
		
        return miAnyo + miMes + miDia;
	}
	
	/**
	 * Expects "dd/MM/yyyy" at fixed positions; the separators are not checked. A non-numeric field
	 * throws NumberFormatException.
	 */
	public static Date strFechaESToDate(String fecha) {
		int anio = new Integer(fecha.substring( 6,10)).intValue();
		int mes =  new Integer(fecha.substring( 3,5 )).intValue();
		int dia =  new Integer(fecha.substring( 0,2 )).intValue();
		return getDate(anio, mes, dia);
	}
	
	public static Date sumaDias(Date d, int suma)
	{
		Calendar c = Calendar.getInstance();  
		c.setTime(d);
		c.add(Calendar.DATE, suma);
		Date fecha = c.getTime();
		
		return fecha;
	}
	
	/**
	 * Same output format as restaDias. A negative suma subtracts days.
	 */
	public static String sumaDias(int dia, int mes, int anyo,int suma)
	{
		int valor=suma;
		
        /*Creamos nuestro objeto Calendar*/
        Calendar miCalendario= Calendar.getInstance();
        /*Lo inicializamos con la fecha indicada*/
        miCalendario.set(anyo, mes - 1, dia);
        /*Sumamos los dias*/
        miCalendario.add(Calendar.DATE, valor);
        /*Obtenemos la cadena con la que queremos trabajar*/
        String miAnyo= String.valueOf(miCalendario.get(Calendar.YEAR));
        String miMes= ((miCalendario.get(Calendar.MONTH) + 1)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.MONTH) + 1)
                :String.valueOf(miCalendario.get(Calendar.MONTH) + 1);
        String miDia= (miCalendario.get(Calendar.DAY_OF_MONTH)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH))
                :String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH));  
		
        return miAnyo + miMes + miDia;
	}
	
	/**
	 * Calendar.add on MONTH clamps the day to the last day of the target month, e.g. 31 January
	 * plus 1 month gives the last day of February.
	 */
	public static String sumaMeses(int dia, int mes, int anyo,int suma)
	{
		int valor=suma;
		
        /*Creamos nuestro objeto Calendar*/
        Calendar miCalendario= Calendar.getInstance();
        /*Lo inicializamos con la fecha indicada*/
        miCalendario.set(anyo, mes - 1, dia);
        /*Sumamos los meses*/
        miCalendario.add(Calendar.MONTH, valor);
        /*Obtenemos la cadena con la que queremos trabajar*/
        String miAnyo= String.valueOf(miCalendario.get(Calendar.YEAR));
        String miMes= ((miCalendario.get(Calendar.MONTH) + 1)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.MONTH) + 1)
                :String.valueOf(miCalendario.get(Calendar.MONTH) + 1);
        String miDia= (miCalendario.get(Calendar.DAY_OF_MONTH)<10)?
                "0" + String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH))
                :String.valueOf(miCalendario.get(Calendar.DAY_OF_MONTH));  
		
        return miAnyo + miMes + miDia;
	}	
	
	public static java.sql.Date aSqlDate(Date d)
	{
		return (d==null)?null: new java.sql.Date(d.getTime());
	}
	
	public static Timestamp aTimeStamp(Date fecha) {
		return (fecha==null)?null: new Timestamp(fecha.getTime());
	}

	/**
	 * Compara dos fechas siguiendo el formato YYYYMMDD.
	 * 
	 * @param fecha1
	 * @param fecha2
	 * 
	 * @return negativo si la fecha1 es anterior a la fecha2, 0 si las fechas son iguales y positivo si la fecha1 es posterior a la fecha2.
	 */
	public static int compararFechas(Date fecha1, Date fecha2) {
		return compararFechas(fecha1,fecha2,"yyyyMMdd");
	}
	
	/**
	 * Compara dos horas siguiendo el formato HHmmssSSS.
	 * 
	 * @param fecha1
	 * @param fecha2
	 * 
	 * @return negativo si la fecha1 es anterior a la fecha2, 0 si son iguales y positivo si la fecha1 es posterior a la fecha2.
	 */
	public static int compararHoras(Date fecha1, Date fecha2) {
		// Only the time of day counts; the calendar date is ignored.
		return compararFechas(fecha1,fecha2,"HHmmssSSS");
	}
	
	public static int compararFechasHoras(Date fecha1, Date fecha2) {
		return compararFechas(fecha1,fecha2,"yyyyMMddHHmmssSSS");
	}
	
	/**
	 * Compara dos fechas siguiendo el formato especificado.
	 * 
	 * @param fecha1
	 * @param fecha2
	 * @param formato
	 * 
	 * @return negativo si la fecha1 es anterior a la fecha2, 0 si las fechas son iguales y positivo si la fecha1 es posterior a la fecha2.
	 */
	public static int compararFechas(Date fecha1, Date fecha2, String formato) {
		// String comparison gives the right order because every field is fixed-width and most
		// significant first. A null date formats as "", so it sorts before any non-null date.
		return formatDateTime(fecha1,formato).compareTo(formatDateTime(fecha2,formato));
	}	
	
	/**
	 * Obtiene un objeto Date a partir de dos Strings con forma: 10/10/2008 y 14:30 Esto es, dd/MM/yyyy y HH:mm
	 * @param fecha dd/MM/yyyy
	 * @param hora HH:mm
	 * @return Date
	 */
	public static Date strFechaHoraESToDate(String fecha, String hora) {
		int anio = 0;
		int mes = 0;
		int dia = 0;
		int vHora = 0;
		int vMin  = 0;
		// A null fecha leaves year, month and day at 0; a null hora gives 00:00. The lenient
		// GregorianCalendar normalizes these instead of rejecting them.
		if (fecha != null) {
			anio = new Integer(fecha.substring( 6,10)).intValue();
			mes =  new Integer(fecha.substring( 3,5 )).intValue();
			dia =  new Integer(fecha.substring( 0,2 )).intValue();
		}
		if (hora != null) {
			vHora = new Integer(hora.substring( 0,2 )).intValue();
			vMin  = new Integer(hora.substring( 3,5 )).intValue();			
		}
		GregorianCalendar gregorio = new GregorianCalendar(anio, mes - 1, dia, vHora, vMin);
		return gregorio.getTime();
	}
	
	/**
	 * Obtiene un objeto Date a partir de un String con forma: 14:30 Esto es, HH:mm.
	 * @param hora HH:mm
	 * @return Date
	 */
	public static Date strHoraESToDate(String hora) {
		int vHora = 0;
		int vMin  = 0;
		
		if (hora != null) {
			vHora = new Integer(hora.substring( 0,2 )).intValue();
			vMin  = new Integer(hora.substring( 3,5 )).intValue();			
		}
		// Only the hour and minute are meaningful here; the date part is whatever
		// GregorianCalendar normalizes day 0 of year 0 to. Compare results with compararHoras.
		GregorianCalendar gregorio = new GregorianCalendar(0, 0, 0, vHora, vMin);
		return gregorio.getTime();
	}
	
	public static Date strFormatToDate(String fecha, String formato) {
		String s_ano;
		String s_mes;
		String s_dia;
		int anio = 0;
		int mes = 0;
		int dia = 0;
		Date d=null;// fecha por defecto si hay problemas
		GregorianCalendar gregorio;
		
		
		// null is returned for a null or blank fecha, the literal "null", or a blank formato.
		if (fecha != null && formato != null && !fecha.trim().equals("")&& !fecha.trim().equals("null") && !formato.trim().equals(""))
			{
				
				// Each field is cut from fecha at the positions of the same letters in formato.
				// Example: with "dd/MM/yyyy", the day is at 0-2, the month at 3-5 and the year at
				// 6-10, so fecha must have the same width.
				s_ano=fecha.substring(formato.indexOf('y'), formato.lastIndexOf('y') + 1);
				s_dia=fecha.substring(formato.indexOf('d'), formato.lastIndexOf('d') + 1);
				s_mes=fecha.substring(formato.indexOf('M'), formato.lastIndexOf('M') + 1);
		
				anio = Integer.parseInt(s_ano);
				mes  = Integer.parseInt(s_mes );
				dia  = Integer.parseInt(s_dia);
		
				gregorio = new GregorianCalendar(anio, mes - 1, dia);
				
				d=gregorio.getTime();
				
						
			}
		return d;
	}
	
	public static String formatDateTime(Date fecha, String formato) {
		  String s;
		  if (fecha != null && formato != null && !formato.equals("")) {
			  SimpleDateFormat format= new SimpleDateFormat(formato);
			  s=format.format(fecha);
		  } else
			  s= "";
		  return s;
		}	

    /**
     * Obtenemos un objeto Date con la fecha especificada,
     * siempre a las 0 horas.
     * @param anyo es el año
     * @param mes es el mes
     * @param dia es el dia
     * @return un Date con la fecha solicitada
     */
    public static Date getDate(int anyo, int mes, int dia) {
    	Calendar miCalendario= Calendar.getInstance();
        miCalendario.set(anyo, mes - 1, dia,0,0,0);
        // También los milisegundos, que si no quedan los del instante actual
        miCalendario.set(Calendar.MILLISECOND, 0);
        return miCalendario.getTime();
    }

    /**
     * Obtenemos un objeto Date que representa unas fecha y hora determinadas.
     * @param anyo es el año
     * @param mes es el mes
     * @param dia es el día
     * @param horas es la hora expresada en formato 24 horas (las 13:00 serían 13).
     * @param minutos es el minuto.
     * @param segundos es el segundo.
     * @return un Date con la fecha y hora solicitadas.
     */
    public static Date getDate(int anyo, int mes, int dia, int horas, int minutos, int segundos) {
    	Calendar miCalendario= Calendar.getInstance();
        miCalendario.set(anyo, mes - 1, dia,horas,minutos,segundos);
        miCalendario.set(Calendar.MILLISECOND, 0);
        return miCalendario.getTime();
    }
    
    /**
     * Metodo que convierte una fecha, @AYear, @AMonth, @ADay, en su número de día juliano.
     * @see julianDayToDate
     * @param AYear es el anyo en fomato XXXX es decir año completo
     * @param AMonth es el mes valor 1 Enero, y 12 = diciembre
     * @param ADay es el dia del mes
     * @return el número de día juliano
     */
    public static final int julianDay(int AYear, int AMonth, int ADay) {
        int Tmp1;
        int Tmp2;
        int Tmp3;
        int Tmp4;
        // January and February count as months 10 and 11 of the previous year, so the year runs
        // from March and a leap day falls at its end. Example: julianDay(2000, 1, 1) returns
        // 2451545.
        if (AMonth > 2) {
            Tmp1 = AMonth - 3;
            Tmp2 = AYear;
        } else {
            Tmp1 = AMonth + 9;
            Tmp2 = AYear - 1;
        }
        Tmp1 = (Tmp1 * 153) + 2;
        Tmp3 = (Tmp2 / 100) * 146097;
        Tmp4 = (Tmp2 % 100) * 1461;

        return ((Tmp1 / 5) + (Tmp3 / 4) + (Tmp4 / 4) + ADay) + 1721119;
    }

    /**
     * Metodo que convierte un dia juliano en su fecha asociada.
     * @see julianDay
     * @param JDay contiene el valor del dia juliano
     * @return la fecha correspondiente
     */
    public static final Date julianDayToDate(int JDay) {
        int Tmp1;
        int Tmp2;
        int Tmp3;
        int AYear;
        int AMonth;
        int ADay;

        Tmp1 = JDay - 1721119;
        Tmp3 = ((Tmp1 * 4) - 1) / 146097;
        Tmp2 = (((Tmp1 * 4) - 1) % 146097) / 4;
        Tmp1 = ((Tmp2 * 4) + 3) / 1461;
        Tmp2 = ((Tmp2 * 4) + 3) % 1461;
        Tmp2 = (Tmp2 + 4) / 4;
        AMonth = ((Tmp2 * 5) - 3) / 153;
        Tmp2 = ((Tmp2 * 5) - 3) % 153;
        ADay = (Tmp2 + 5) / 5;
        AYear = (Tmp3 * 100) + Tmp1;
        // Undoes the March-based year of julianDay: months 10 and 11 are January and February of
        // the following year.
        if (AMonth < 10) {
            AMonth += 3;
        } else {
            AMonth -= 9;
            AYear++;
        }
        Calendar c = Calendar.getInstance();
        // clear() leaves the time at midnight with no leftover fields from the current instant.
        c.clear();
        c.set(AYear, AMonth - 1, ADay);

        return c.getTime();

    }

    /**
     * Método que nos verifica si un una fecha es valida o no.
     * @param AYear es el anyo de la fecha
     * @param AMonth es el mes de la fecha
     * @param ADay es el dia de la fecha
     * @return es true si es válida y false si la fecha no existe
     * (la fecha reconstruida desde su día juliano no coincide con la indicada).
     */
    public static final boolean isValidDate(int AYear, int AMonth, int ADay) {
        // Validation is by round trip through the Julian day number. An impossible date such as
        // 2001-02-29 gives the same number as 2001-03-01, so the rebuilt fields differ and the
        // result is false.
        Calendar c = Calendar.getInstance();
        int JulDay;
        Date date;
        int ycal;
        int mcal;
        int dcal;

        JulDay = julianDay(AYear, AMonth, ADay);

        date = julianDayToDate(JulDay);
        c.clear();
        c.setTime(date);

        ycal = c.get(Calendar.YEAR);
        mcal = c.get(Calendar.MONTH) + 1;
        dcal = c.get(Calendar.DATE);

        return (AYear == ycal) && (AMonth == mcal) && (ADay == dcal);
    }
    
    /**
     * Método que comprueba si un fecha es válida o no.
     * Se le pasa un campo con formato AAAAMMDD y si la fecha es ok devuelve true y sino devuelve false
     * 
     * @param psAAAAMMDD Fecha con forma AAAAMMDD
     * @return true sin la fecha es válida o false si no lo es.
     * @see isValidDate(int AYear, int AMonth, int ADay).
     */
    public static final boolean isValidDate(String psAAAAMMDD) {
    	boolean lbRetorno = false;
    	int     liDia;
    	int     liMes;
    	int     liAno;
    	
    	
    	// Short or non-numeric strings throw here and yield false.
    	try {
    		// Extraemos el día, el mes y el año
    		liDia = Integer.parseInt(psAAAAMMDD.substring(6,8));
    		liMes = Integer.parseInt(psAAAAMMDD.substring(4,6));
    		liAno = Integer.parseInt(psAAAAMMDD.substring(0,4));
			lbRetorno = isValidDate(liAno,liMes,liDia);
		} 
    	catch (Exception e) {
		}
    	return lbRetorno;
    }

    /**
     * Función que convierte una cadena con formato ISO AAAAMMDD en un objeto Date.
     *  
     * @param psFecha
     * @return un Date o null si hay algún fallo.
     */
    public static final Date AAAAMMDD2Date(String psFecha) {
		Calendar c;
		Date date = null;
		try {
			c = Calendar.getInstance();
			c.clear();
			// The default Calendar is lenient, so out-of-range fields roll over (month 13 becomes
			// January of the next year) instead of failing. Only short or non-numeric input
			// returns null.
			c.set(Calendar.YEAR, Integer.parseInt(psFecha.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(psFecha.substring(4, 6))-1);
			c.set(Calendar.DATE, Integer.parseInt(psFecha.substring(6, 8)));
			date=c.getTime();
		} catch (Exception e) {
		}
    	return date;
    }
    
    /**
     * Función que convierte una cadena con formato ISO AAAAMMDD en otra con formato español DD/MM/AAAA
     * @param psFecha
     * @return la cadena convertida o "" si hay algún fallo.
     */
    public static final String AAAAMMDD2FormatES(String psFecha) {
		String ls = "";
		try {
			ls = psFecha.substring(6,8) + "/" +
	             psFecha.substring(4,6) + "/" +
	             psFecha.substring(0,4);
		}
		catch (Exception e) {
		}
    	return ls;
    }    

    /**
     * Función que nos devuelve el nombre del día de la semana.
     * @param fecha
     * @return nombre del día de la semana.
     */
    public static final String getNombreDiaSemana(Date fecha) {
    	Calendar c = Calendar.getInstance();
    	c.setTime(fecha);
    	int dia = c.get(Calendar.DAY_OF_WEEK);
    	return dia==Calendar.SUNDAY?"Domingo":
               dia==Calendar.MONDAY?"Lunes":
               dia==Calendar.TUESDAY?"Martes":
               dia==Calendar.WEDNESDAY?"Miércoles":
               dia==Calendar.THURSDAY?"Jueves":
               dia==Calendar.FRIDAY?"Viernes":
               dia==Calendar.SATURDAY?"Sábado":
            	   "";
    }
    
    /**
     * Función que nos devuelve el nombre del día de la semana (resumido).
     * @param fecha
     * @return nombre del día de la semana.
     */
    public static final String getNombreDiaSemanaCorto(Date fecha) {
    	Calendar c = Calendar.getInstance();
    	c.setTime(fecha);
    	int dia = c.get(Calendar.DAY_OF_WEEK);
    	// Wednesday is "X" so it differs from Tuesday's "M".
    	return dia==Calendar.SUNDAY?"D":
               dia==Calendar.MONDAY?"L":
               dia==Calendar.TUESDAY?"M":
               dia==Calendar.WEDNESDAY?"X":
               dia==Calendar.THURSDAY?"J":
               dia==Calendar.FRIDAY?"V":
               dia==Calendar.SATURDAY?"S":
            	   "";
    }    
    
    
}
