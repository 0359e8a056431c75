/*
 * Resolves each backend service's address from the environment number returned by
 * RedCLSConfigurationLibrary.getiEntorno(), and checks a terminal's type and permissions before an
 * operation. Every address method is an if-else chain tested top to bottom, so the first matching
 * value wins and any value no branch names falls to the final address. The chains do not share one
 * mapping: an environment such as 4 or 8 gets its own host in some services and the last address
 * in others, so a new environment must be added to each method separately. validateTerminal
 * reports failure by filling the caller's response instead of throwing.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;

import java.net.MalformedURLException;
import java.net.URL;

class ServiceUrls {

    /**
     * Groups values as 0 alone, 1 and 3 together, 5, 6 and 7 each alone, and 4 and 8 together; for
     * example 8 passes every earlier test and lands on the same address as 4, while 2 reaches the
     * last branch.
     */
    static String boletasUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC/services/SerClsWSGestionBoletas";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-int.example:27443/TPV_PC/services/SerClsWSGestionBoletas";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 5)
            url = "https://partner-b-int.pos.example:27443/TPV_PC/services/SerClsWSGestionBoletas";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 6)
            url = "https://partner-b-cert.pos.example:29443/TPV_PC/services/SerClsWSGestionBoletas";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 7)
            url = "https://partner-b.pos.example/TPV_PC/services/SerClsWSGestionBoletas";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 4 || RedCLSConfigurationLibrary.getiEntorno() == 8)
            url = "https://partner-a.pos.example/TPV_PC/services/SerClsWSGestionBoletas";
        else
            url = "https://pos.example/TPV_PC/services/SerClsWSGestionBoletas";

        return url;
    }

    /**
     * Only 0, 1 and 3 get addresses of their own here; 4 through 8 all share the final address,
     * unlike boletasUrl where 5, 6 and 7 have separate hosts.
     */
    static String firmaUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/firma/services/SerClsWSFirma";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
            url = "https://pos-int.example:27443/firma/services/SerClsWSFirma";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-cert.example:29443/firma/services/SerClsWSFirma";
        else
            url = "https://pos.example/firma/services/SerClsWSFirma";
        return url;
    }

    /**
     * Builds a java.net.URL rather than a String; if the constructor throws MalformedURLException
     * the error is logged and null is returned, so callers have to handle a null result.
     */
    static URL namespaceUrl() {
        URL url = null;
        try {
            if (RedCLSConfigurationLibrary.getiEntorno() == 0)
                url = new URL("http://webservices.pos.example/");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
                url = new URL("http://webservices.pos.example/");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
                url = new URL("http://webservices.pos.example/");
            else
                url = new URL("http://webservices.pos.example/");
        } catch (MalformedURLException mue) {
            Log.e("RedCLSManagerUtils", "MarformedURLException in \"dameURLNameSpace\"");
        }
        return url;
    }

    /**
     * 0 has one address, 1 and 3 share another, and 4 has its own; 5 through 8 and unlisted values
     * fall to the last, so here 8 does not follow 4 as it does in boletasUrl.
     */
    static String taxFreeUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC/services/SerClsWSOperTaxFree";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-int.example:27443/TPV_PC/services/SerClsWSOperTaxFree";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 4)
            url = "https://partner-a.pos.example:443/TPV_PC/services/SerClsWSOperTaxFree";
        else
            url = "https://pos.example:443/TPV_PC/services/SerClsWSOperTaxFree";
        return url;
    }

    /**
     * Comprueba si el terminal es del tipo indicado y si tiene los permisos necesarios para
     * realizar la operación.
     * @param terminal Terminal
     * @param expectedTerminalType Tipo de terminal esperado
     * @param requiredService Permiso necesario para la operación
     * @param res Objeto Response
     * @return True si el terminal es nulo o coincide con los datos proporcionados. False en otro caso
     */
    static boolean validateTerminal(RedCLSTerminalData terminal, int expectedTerminalType, String requiredService, RedCLSGenericOperativeResponse res) {
        // Holds the first failure found; it stays null when terminal is null, so a null terminal
        // passes validation and res is left untouched.
        RedCLSProcesoErroneoException ex = null;
        if(terminal != null) {
            boolean checkTerminalType = terminal.getType() == expectedTerminalType;
            // Type is checked before permissions, so a terminal of the wrong type reports 1022 and
            // never reaches the permission check; expecting 2 and receiving 5 puts both numbers in
            // the message.
            if(!checkTerminalType) {
                ex = RedCLSErrorCodes.getExceptionFromCode(1022, "Terminal no válido (Esperado: " + expectedTerminalType + ", recibido " + terminal.getType() + ")");
            }
            else {
                // TerminalServicesChecker wraps requiredService in a one-element list and needs an
                // exact match among terminal.getServices(); a miss yields code 1023.
                boolean checkUserPermission = TerminalServicesChecker.hasPermission(terminal, requiredService);
                if(!checkUserPermission) {
                    ex = RedCLSErrorCodes.getExceptionFromCode(1023, "El terminal no tiene los permisos necesarios (" + requiredService + ")");
                }
            }
        }
        // This is the only place res changes: fillWithException records the error on the caller's
        // response, and false is returned so the caller can tell validation failed.
        if(ex != null) {
            res.fillWithException(ex);
            return false;
        }
        return true;
    }

    /**
     * Returns a URL like namespaceUrl, null on MalformedURLException. Each of 0, 1, 3, 4, 8, 5, 6
     * and 7 gets its own address; testing 8 before 5, 6 and 7 has no effect on the result because
     * every test compares one exact value.
     */
    static URL iTpvpcUrl() {
        URL url = null;
        try {
            if (RedCLSConfigurationLibrary.getiEntorno() == 0)
                url = new URL("https://pos-dev.example:27443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
                url = new URL("https://pos-int.example:27443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
                url = new URL("https://pos-cert.example:29443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 4)
                url = new URL("https://partner-a.pos.example/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 8)
                url = new URL("https://partner-a.pos-int.example:443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 5)
                url = new URL("https://partner-b-int.pos.example:27443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 6)
                url = new URL("https://partner-b-cert.pos.example:29443/TPV_PC/services/SerClsWSiTPVPC");
            else if (RedCLSConfigurationLibrary.getiEntorno() == 7)
                url = new URL("https://partner-b.pos.example/TPV_PC/services/SerClsWSiTPVPC");
            else
                url = new URL("https://pos.example/TPV_PC/services/SerClsWSiTPVPC");
        } catch (MalformedURLException mue) {
            Log.e("RedCLSManagerUtils", "MarformedURLException in \"dameURLiTPVPC\"");
        }
        return url;
    }

    /**
     * 0 has its own address, 1, 3, 5 and 6 all share one, and 4, 7, 8 and unlisted values use the
     * last.
     */
    static String recordarPasswordUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/psa-front-end-web/services/gestionUsuario/v1/recordarPassword";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3
                || RedCLSConfigurationLibrary.getiEntorno() == 5 || RedCLSConfigurationLibrary.getiEntorno() == 6)
            url = "https://pos-int.example:27443/psa-front-end-web/services/gestionUsuario/v1/recordarPassword";
        else
            url = "https://pos.example/psa-front-end-web/services/gestionUsuario/v1/recordarPassword";
        return url;
    }

    /**
     * 0, 1 and 3 each have an address, 4 and 8 share one, and 5, 6 and 7 go to the last address,
     * unlike consultaUrl where they are separate.
     */
    static String soapPetitionUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC/services/SerClsWSPeticionSOAP";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
            url = "https://pos-int.example:27443/TPV_PC/services/SerClsWSPeticionSOAP";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-cert.example:29443/TPV_PC/services/SerClsWSPeticionSOAP";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 4 || RedCLSConfigurationLibrary.getiEntorno() == 8)
            url = "https://partner-a.pos.example/TPV_PC/services/SerClsWSPeticionSOAP";
        else
            url = "https://pos.example/TPV_PC/services/SerClsWSPeticionSOAP";
        return url;
    }

    /**
     * Separates 0, 1, 3, 5, 6 and 7; 4 and 8 have no branch and so use the final address along
     * with unlisted values.
     */
    static String uploadFileUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
            url = "https://pos-int.example:27443/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-cert.example:29443/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 5)
            url = "https://partner-b-int.pos.example:27443/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 6)
            url = "https://partner-b-cert.pos.example:29443/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 7)
            url = "https://partner-b.pos.example/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        else
            url = "https://pos.example/TPV_PC_ModAdmin/services/rest/tpvpcOffline/v1/uploadFile";
        return url;
    }

    /**
     * Same shape as boletasUrl except that 1 and 3 get separate addresses; the 4-or-8 test comes
     * after 5, 6 and 7, so for example 6 stops at its own branch first.
     */
    static String consultaUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
            url = "https://pos-int.example:27443/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-cert.example:29443/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 5)
            url = "https://partner-b-int.pos.example:27443/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 6)
            url = "https://partner-b-cert.pos.example:29443/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 7)
            url = "https://partner-b.pos.example/TPV_PC/services/SerClsWSConsulta";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 4 || RedCLSConfigurationLibrary.getiEntorno() == 8)
            url = "https://partner-a.pos.example/TPV_PC/services/SerClsWSConsulta";
        else
            url = "https://pos.example/TPV_PC/services/SerClsWSConsulta";
        return url;
    }

    /**
     * Gives each of 0, 1, 3, 4, 8, 5, 6 and 7 its own address with the WSDL query appended; 4 and
     * 8 differ here, whereas soapPetitionUrl sends both to one address.
     */
    static String wsdlUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0)
            url = "https://pos-dev.example:27443/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 1)
            url = "https://pos-int.example:27443/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 3)
            url = "https://pos-cert.example:29443/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 4)
            url = "https://partner-a.pos.example/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 8)
            url = "https://partner-a.pos-int.example/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 5)
            url = "https://partner-b-int.pos.example:27443/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 6)
            url = "https://partner-b-cert.pos.example:29443/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else if (RedCLSConfigurationLibrary.getiEntorno() == 7)
            url = "https://partner-b.pos.example/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        else
            url = "https://pos.example/TPV_PC/services/SerClsWSPeticionSOAP?WSDL";
        return url;
    }

    /**
     * Payment by reference goes to the same payment SOAP service (trataPeticionPago) as wsdlUrl.
     */
    static String referencePaymentUrl() {
        // Delegates instead of repeating the chain, so any change to wsdlUrl's mapping changes
        // this address too.
        return wsdlUrl();
    }

    /**
     * Only three addresses: 0 alone; 1, 3, 5, 6 and 8 together; and 4, 7 and unlisted values on
     * the last.
     */
    static String closeTurnUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            url = "https://pos-dev.example:27443/TPV_PC/services/rest/tpvpc/v1/closeTurn";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3
                || RedCLSConfigurationLibrary.getiEntorno() == 5 || RedCLSConfigurationLibrary.getiEntorno() == 6
                || RedCLSConfigurationLibrary.getiEntorno() == 8) {
            url = "https://pos-int.example:27443/TPV_PC/services/rest/tpvpc/v1/closeTurn";
        } else {
            url = "https://pos.example/TPV_PC/services/rest/tpvpc/v1/closeTurn";
        }
        return url;
    }

    /**
     * Maps values exactly as inicializationUrl does: 0, 1, 3, 5, 6 and 7 each separate, with 4, 8
     * and unlisted values on the final address, so a change made to one chain leaves the two out
     * of step unless repeated in the other.
     */
    static String challengeUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            url = "https://pos-dev.example:27443/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1) {
            url = "https://pos-int.example:27443/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 3) {
            url = "https://pos-cert.example:29443/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 5) {
            url = "https://partner-b-int.pos.example:27443/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 6) {
            url = "https://partner-b-cert.pos.example:29443/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 7) {
            url = "https://partner-b.pos.example/TPV_PC/services/rest/tpvpc/v2/challenge";
        } else {
            url = "https://pos.example/TPV_PC/services/rest/tpvpc/v2/challenge";
        }
        return url;
    }

    /**
     * Differs from challengeUrl only in the last path segment; the environment-to-host mapping is
     * identical.
     */
    static String inicializationUrl() {
        String url;
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            url = "https://pos-dev.example:27443/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1) {
            url = "https://pos-int.example:27443/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 3) {
            url = "https://pos-cert.example:29443/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 5) {
            url = "https://partner-b-int.pos.example:27443/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 6) {
            url = "https://partner-b-cert.pos.example:29443/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 7) {
            url = "https://partner-b.pos.example/TPV_PC/services/rest/tpvpc/v2/inicialization";
        } else {
            url = "https://pos.example/TPV_PC/services/rest/tpvpc/v2/inicialization";
        }
        return url;
    }
}
