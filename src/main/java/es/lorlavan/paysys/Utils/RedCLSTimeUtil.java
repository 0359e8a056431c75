/*
 * Formats dates for payment messages and can fetch the current time from an NTP server. The static
 * helpers either parse a text date and re-format one part of it, or format a Date straight away.
 * Building an instance with a format mode starts an NtpTask. That task stores its result in the
 * shared ntpDate. getFormattedDate then formats ntpDate in the chosen mode, and returns null until
 * the task has stored a value.
 */
package es.lorlavan.paysys.Utils;

import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Clase para formatear fechas y horas de diferentes maneras
 * 
 *
 */
public class RedCLSTimeUtil {

	/**
	 * These formatters are static, so every instance and static method shares them. They switch to
	 * CET only when an NtpTask's onPreExecute runs; before that they use the device's default time
	 * zone.
	 */
	private static SimpleDateFormat monthDayHourFormat = new SimpleDateFormat("MMddHH");
	private static SimpleDateFormat signTimeFormat = new SimpleDateFormat("ddMMyyHHmm");
	private static SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
	private static SimpleDateFormat soapDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	private static SimpleDateFormat momentFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Volatile because the background task writes this field and other threads read it. It is set
	 * to null when a task starts and again by each of the four formatting methods after use.
	 */
	private static volatile Date ntpDate;
	private static NtpTask ntpTask;
	private int formatMode;

	public RedCLSTimeUtil() {
	}

	/**
	 * Uses the thread-pool executor so the request runs in parallel and does not wait behind other
	 * AsyncTasks. Each call replaces the shared ntpTask reference and resets ntpDate.
	 */
	public RedCLSTimeUtil(int formatMode) {
		super();

		this.formatMode = formatMode;

		ntpTask = new NtpTask();
		ntpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

	}

	/**
	 * Devuelve el año de la fecha
	 * @param fechaAnoSinFormato fecha
	 * @return cadena del año
	 */
	public static String getAnoTimestamp(final String fechaAnoSinFormato) {
		Date fechaConFormato = null;
		String res;
		try {
			// Expects compactDateFormat text (year, month and day digits). If parsing fails, the
			// method returns the fixed literal "2012" instead of throwing.
			fechaConFormato = compactDateFormat.parse(fechaAnoSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "2012";
			return res;
		}
		final SimpleDateFormat formatoDeAno = new SimpleDateFormat("yyyy");
		return formatoDeAno.format(fechaConFormato);
	}

	public static String getAnoTimestamp(final Date fechaConFormato) {
		final SimpleDateFormat formatoDeAno = new SimpleDateFormat("yyyy");
		return formatoDeAno.format(fechaConFormato);
	}

	/**
	 * Clears ntpDate after formatting, so a fetched NTP date is handed out only once. Later
	 * getFormattedDate calls return null until a new task stores a value.
	 */
	public static String getCurrentTime(final Date dateToFormat) {
		final String formattedDate = fullTimeFormat.format(dateToFormat);
		ntpDate = null;
		return formattedDate;
	}

	public static String getCurrentTimeParaFirma(final Date dateToFormat) {
		final String formattedDate = signTimeFormat.format(dateToFormat);
		ntpDate = null;
		return formattedDate;
	}

	public static String getDiaTimestamp(final String fechaDiaSinFormato) {
		Date fechaConFormato = null;
		String res;
		try {
			fechaConFormato = compactDateFormat.parse(fechaDiaSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "24";
			return res;
		}
		final SimpleDateFormat formatoDeDia = new SimpleDateFormat("dd");
		return formatoDeDia.format(fechaConFormato);
	}

	public static String getDiaTimestamp(final Date dateToFormat) {
		final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd");
		return timestampFormat.format(dateToFormat);
	}

	/**
	 * Parses the soapDateFormat pattern, including a fraction of a second, and keeps only
	 * dd/MM/yyyy. Unparsable input gives "00/00/00".
	 */
	public static String getFechaCifrado(final String fechaSinFormato) {
		Date horaConFormato = null;
		String res;
		try {
			horaConFormato = soapDateFormat.parse(fechaSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "00/00/00";
			return res;
		}
		final SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy");
		return formatoDeFecha.format(horaConFormato);
	}

	/**
	 * Same parse as the other SOAP helpers, but keeps both the date and the time to the second.
	 * The fallback is "00/00/00 00:00:00".
	 */
	public static String getFechaEntendibleSoap(final String timestampEntendible) {
		Date horaConFormato = null;
		String res;
		try {
			horaConFormato = soapDateFormat.parse(timestampEntendible);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "00/00/00 00:00:00";
			return res;
		}
		final SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return formatoDeFecha.format(horaConFormato);
	}

	public static String getFechaSoap(final String fechaSinFormato) {
		Date horaConFormato = null;
		String res;
		try {
			horaConFormato = soapDateFormat.parse(fechaSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "00/00/00";
			return res;
		}
		final SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy");
		return formatoDeFecha.format(horaConFormato);
	}

	public static String getHoraSoap(final String fechaSinFormato) {
		Date horaConFormato = null;
		String res;
		try {
			horaConFormato = soapDateFormat.parse(fechaSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "00:00";
			return res;
		}
		final SimpleDateFormat formatoDeHora = new SimpleDateFormat("HH:mm");
		return formatoDeHora.format(horaConFormato);
	}

	public static String getMesTimestamp(final String fechaMesSinFormato) {
		Date fechaConFormato = null;
		String res;
		try {
			fechaConFormato = compactDateFormat.parse(fechaMesSinFormato);
		} catch (final ParseException e) {
			Log.e("TimeUtil", e.getLocalizedMessage());
			res = "11";
			return res;
		}
		final SimpleDateFormat formatoDeMes = new SimpleDateFormat("MM");
		return formatoDeMes.format(fechaConFormato);
	}

	public static String getMesTimestamp(final Date fechaConFormato) {
		final SimpleDateFormat formatoDeMes = new SimpleDateFormat("MM");
		return formatoDeMes.format(fechaConFormato);
	}

	public static String getMoment(final Date dateToFormat) {
		final String formattedDate = momentFormat.format(dateToFormat);
		ntpDate = null;
		return formattedDate;
	}

	public String getCurrentMonthDayHour(final Date dateToFormat) {
		final String formattedDate = monthDayHourFormat.format(dateToFormat);
		ntpDate = null;
		return formattedDate;
	}

	/**
	 * Formatea la hora obtenida del servidor NTP
	 * @return fecha, o null si aún no se ha obtenido
	 */
	public String getFormattedDate() {
		String formattedDate;
		// Reads the volatile field once into a local. This way the null check and the formatting
		// use the same value, even if the task or another formatting call changes ntpDate in
		// between.
		final Date date = ntpDate;
		if (date != null) {
			// Maps the mode to a pattern: 0 gives MMddHH, 1 gives yyyy-MM-dd HH:mm:ss and 2 gives
			// yyyyMMdd HHmmss. Any other value, such as 3, gives ddMMyyHHmm.
			switch (formatMode) {
				case 0:
					formattedDate = getCurrentMonthDayHour(date);
					break;
				case 1:
					formattedDate = getMoment(date);
					break;
				case 2:
					formattedDate = getCurrentTime(date);
					break;
				default:
					formattedDate = getCurrentTimeParaFirma(date);
					break;
			}
		} else {
			formattedDate = null;
		}

		return formattedDate;
	}

	/**
	 * Solicitud NTP
	 */
	class NtpTask extends AsyncTask<Void, Void, Date> {

		private List<String> ntpServers = new ArrayList<String>();
		private SntpClient sntpClient;

		/**
		 * Conexión NTP
		 * @param params Params
		 * @return Fecha
		 */
		@Override
		protected Date doInBackground(Void... params) {

			sntpClient = new SntpClient();
			Boolean ntpOk = false;

			// Tries the servers in list order and stops at the first one for which requestTime
			// reports success. With the single host added in onPreExecute, that is one attempt.
			int i = 0;
			while (i < ntpServers.size()&&!ntpOk) {
				ntpOk=sntpClient.requestTime(ntpServers.get(i));
				i++;
			}

			// If no server answers, the device clock is used, so a finished task always leaves a
			// non-null ntpDate.
			if (ntpOk) {
				// getNtpTime is passed to new Date(long), so it is read as milliseconds since the
				// epoch.
				ntpDate = new Date(sntpClient.getNtpTime());
			} else {
				ntpDate = new Date();
			}

			return ntpDate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the main thread before doInBackground, so the list is filled
			// before the loop reads it.
			ntpServers.add("es.pool.ntp.org");

			// Clearing ntpDate here makes getFormattedDate return null while this request is
			// pending, rather than an older result.
			ntpDate = null;

			String timeZone = "CET";

			monthDayHourFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			signTimeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			fullTimeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			soapDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			momentFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			compactDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

		}

	}
}
