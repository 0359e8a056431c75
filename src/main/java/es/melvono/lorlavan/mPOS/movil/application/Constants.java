package es.melvono.lorlavan.mPOS.movil.application;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

/**
 * App-wide settings handed to the payment library.
 */
public class Constants {

    /**
     * Licence of the app for each environment, indexed by RedCLSConfigurationLibrary.getiEntorno().
     * The licences are issued for the app and are not part of this source tree, so every entry is
     * empty: without one, the servers refuse the operations signed with it.
     */
    private static final String[] LICENSE_CODES = new String[9];

    /**
     * Sets the library licence of the current environment; call it after each environment change.
     */
    public static void setLicenseCode() {
        int entorno = RedCLSConfigurationLibrary.getiEntorno();
        RedCLSConfigurationLibrary.setAppLicense(entorno >= 0 && entorno < LICENSE_CODES.length ? LICENSE_CODES[entorno] : null);
    }
}
