package es.lorlavan.paysys.Utils;

/**
 * Logger para impresión de log en ADB.
 *
 */
public class Log {
	private static boolean debugEnabled = false;

	private Log() {

	}

    /**
	 * Log de estado DEBUG en consola.
	 * @param tag tag de la clase
	 * @param msg mensaje
	 */
	public static void d(final String tag, final String msg) {
		if (debugEnabled) {
			for ( int i = 0; i <= msg.length() / 4000; i++ ) {
		         int start = i * 4000;
		         int end = (i+1) * 4000;
		         end = end > msg.length() ? msg.length() : end;
		         android.util.Log.d(tag, msg.substring(start, end));
		     }
		}
	}

	/**
	 * Log de estado ERROR en consola.
	 * @param tag tag de la clase
	 * @param msg mensaje
	 */
	public static void e(final String tag, final String msg) {
		if (debugEnabled) {
			for ( int i = 0; i <= msg.length() / 4000; i++ ) {
		         int start = i * 4000;
		         int end = (i+1) * 4000;
		         end = end > msg.length() ? msg.length() : end;
		         android.util.Log.e(tag, msg.substring(start, end));
		     }
		}
	}

	/**
	 * Log de estado ERROR en consola.
	 * @param tag tag de la clase
	 * @param msg mensaje
	 * @param e exception
	 */
	public static void e(final String tag, final String msg, final Throwable e) {
		if (debugEnabled) {
			android.util.Log.e(tag, msg, e);
		}
	}

	/**
	 * Log de estado INFO en consola (solo mensajes de más de 4000 caracteres).
	 * @param tag tag de la clase
	 * @param msg mensaje
	 */
	public static void i(final String tag, final String msg) {
		if (debugEnabled) {
			
			if(msg.length() > 4000) {
				for ( int i = 0; i <= msg.length() / 4000; i++ ) {
			         int start = i * 4000;
			         int end = (i+1) * 4000;
			         end = end > msg.length() ? msg.length() : end;
			         android.util.Log.i(tag, msg.substring(start, end));
			     }
			}
		}
	}
	
	/**
	 * Log de estado ERROR en consola, escrito siempre aunque el modo debug esté desactivado.
	 * @param tag tag de la clase
	 * @param msg mensaje
	 */
	public static void p(final String tag, final String msg) {
			android.util.Log.e(tag, msg);
			for ( int i = 0; i <= msg.length() / 4000; i++ ) {
		         int start = i * 4000;
		         int end = (i+1) * 4000;
		         end = end > msg.length() ? msg.length() : end;
		         android.util.Log.e(tag, msg.substring(start, end));
		     }
	}

	public static void setLogDebug(final boolean value) {
		Log.debugEnabled = value;
	}

	/**
	 * Log de estado WARNING en consola.
	 * @param tag tag de la clase
	 * @param msg mensaje
	 */
	public static void w(final String tag, final String msg) {
		if (debugEnabled) {
			for ( int i = 0; i <= msg.length() / 4000; i++ ) {
		         int start = i * 4000;
		         int end = (i+1) * 4000;
		         end = end > msg.length() ? msg.length() : end;
		         android.util.Log.w(tag, msg.substring(start, end));
		     }
		}
	}
}
