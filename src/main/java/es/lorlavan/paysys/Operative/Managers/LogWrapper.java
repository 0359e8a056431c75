package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.Log;

/**
 * Envoltorio de Log cuyas trazas dependen de un indicador interno.
 */
class LogWrapper {

    /**
     * Nothing in this class changes the flag, so every call logs.
     */
    private static boolean loggingEnabled = true;


    public static void info(String tag, String msg) {
        if (loggingEnabled)
            Log.i(tag, msg);
    }

    protected static void error(String tag, String msg) {
        if (loggingEnabled)
            Log.e(tag, msg);
    }
}
