package es.melvono.lorlavan.mPOS.movil.paysys.callback;

/**
 * Interfaz que defino el CallBack de llamada a la conexión con el lector BT
 *
 *
 */
public interface ConnectWithPinpadCallback {

    /**
     * CallBack de la conexión con el pinpad
     */
    void onPinpadConnectionSucessful();

    /**
     * CallBack de la conexión con el pinpad si hay un error
     *
     * @param errorString - String con la descripción del Error
     */
    void onPinpadConnectionError(String errorString);


}
