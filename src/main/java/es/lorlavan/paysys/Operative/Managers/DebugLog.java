package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.Log;

/**
 * Traza de depuración de las peticiones; solo se escribe con el log de depuración activo.
 */
class DebugLog {

    private DebugLog() {

    }

    static void write(String tag, String msg) {
        Log.d(tag, msg);
    }
}
