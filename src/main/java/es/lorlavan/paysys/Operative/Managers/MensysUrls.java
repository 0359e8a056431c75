/*
 * Chooses the messaging endpoint from the configured environment number: 0 gives the first
 * address, 1, 3 or 8 the second, and every other value the last.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

class MensysUrls {

    public static String mensysUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://messaging-dev.example:45443/PaysysWebService/clienteControllerCE";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3
                || RedCLSConfigurationLibrary.getiEntorno() == 8)
            url = "https://messaging-int.example:45443/PaysysWebService/clienteControllerCE";
        else
            url = "https://messaging.example/PaysysWebService/clienteControllerCE";
        return url;

    }
}
