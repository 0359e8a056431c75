package es.lorlavan.paysys.Operative;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.logger.Logger;

public class RedCLSConfigurationLibrary {

    private RedCLSConfigurationLibrary() {
    }

    /**
     * Licencia de la aplicación, que será usado por la librería.
     */
    private static String appLicense;

    /**
     * Version del SDK
     */
    private static final String VERSION = "2.4.9";

    /**
     * Identificativo del entorno en el cual se quiere llevar a cabo la transacción.
     */
    private static int iEntorno = 2;

    /**
     * @return la Licencia que se está utilizando en la Aplicación.
     */
    public static String getAppLicense() {
        return appLicense;
    }

    /**
     * @return String with the version of the SDK.
     */
    public static String getVerSdk() {
        return VERSION;
    }

    /**
     * @return Entorno que se utilizará en las transacciones.
     */
    public static int getiEntorno() {
        return iEntorno;
    }

    /**
     * @param appLicense el nuevo Licencia a utilizar.
     */
    public static void setAppLicense(String appLicense) {
        Logger.writeToFile("setAppLicense");
        RedCLSConfigurationLibrary.appLicense = appLicense;
    }

    /**
     * @param iEntorno el nuevo Entorno que se quiere asociar a las operaciones.
     */
    public static void setiEntorno(int iEntorno) {
        Log.setLogDebug(false);
        Logger.writeToFile("setiEntorno: " + iEntorno);
        RedCLSConfigurationLibrary.iEntorno = iEntorno;
    }
}
