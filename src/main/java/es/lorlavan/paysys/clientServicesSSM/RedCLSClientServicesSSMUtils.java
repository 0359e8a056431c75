/*
 * Shared helpers for the backend client services: constants for service paths and XML root names,
 * endpoints for each environment, and device and app values sent in requests. Each dameURL method
 * reads RedCLSConfigurationLibrary.getiEntorno() and maps it to one of its own constants, using
 * the real endpoint for any value it does not match. The client and login-trans selectors match 0,
 * 1, 3, 5, 6, 7 and 8, while the sales, category, product, unit and Iva selectors match only 0, 1
 * and 3. getVerApp, getAppBundle and getUniqueDispotiveIdentifier read from the Context they are
 * given, and the class holds no mutable state.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;

import java.util.Random;

/**
 * Clase de utilidades para los servicios de inicialización la parte backend
 */
public class RedCLSClientServicesSSMUtils {

    /**
     * Tag used by the warning logged in getVerApp.
     */
    private final static String TAG = "RedCLSClientServicesSSMUtils";


    /**
     * Constants ending in METHOD_SSM start with a slash; those ending in PARAMETER_SSM do not.
     * CHANGE_PASS_PARAMETER_SSM is used by RedCLSChangePassSsmData.generateXML as the name of both
     * its opening and closing root element.
     */
    static final String REGISTER_METHOD_SSM = "/registro";
    static final String REGISTER_PARAMETER_SSM = "registro";
    static final String INIT_METHOD_SSM = "/init";
    static final String INIT_PARAMETER_SSM = "init";
    /**
     * Public, unlike most of these constants, so classes outside this package can use it.
     */
    public static final String AUTO_LOGIN_METHOD_SSM = "/autoLogin";

    static final String ACK_KEYS_METHOD_SSM = "/ackClaves";
    static final String CHANGE_PASS_PARAMETER_SSM = "cambiopwd";
    static final String CHANGE_PASS_METHOD_SSM = "/cambiopwd";
    static final String SOLICITUD_LOGIN_METHOD_SSM = "/solicitudLogin";
    static final String ACTIVACION_TERMINAL_METHOD_SSM = "/activacionTerminal";
    static final String NEW_TERM_METHOD_SSM = "/nuevoTerminal";
    static final String LOGIN_METHOD_SSM = "/login";
    static final String DESACTIVA_LOGIN_METHOD_SSM = "/desactivaLogin";
    static final String INIT_SESION_METHOD_SSM = "/iniciarSesion";
    static final String SEND_LOG_METHOD_SSM = "/logTer";
    static final String SEND_LOG_PARAMETER_SSM = "logTer";
    static final String LOGIN_PARAMETER_SSM = "login";
    /**
     * Client-controller endpoints, one for each environment branch of dameURLSSM.
     */
    private static final String URL_SSM_INTEGRACION = "https://int.payserver.example:45443/PaysysWebService/clienteControllerCE";
    private static final String URL_SSM_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/clienteControllerCE";
    private static final String URL_SSM_REAL = "https://payserver.example/PaysysWebService/clienteControllerCE";
    private static final String URL_ECI_SSM_REAL = "https://store.payserver.example/PaysysWebService/clienteControllerCE";
    private static final String URL_ECI_SSM_INTEGRACION = "https://store-int.payserver.example:45443/PaysysWebService/clienteControllerCE";
    /**
     * Login-trans endpoints, chosen by dameURLSSMLoginTrans with the same environment mapping as
     * dameURLSSM.
     */
    private static final String URL_SSM_INTEGRACION_LOGIN_TRANS = "https://int.payserver.example:45443/PaysysWebService/loginTransparenteController";
    private static final String URL_SSM_DESARROLLO_LOGIN_TRANS = "https://dev.payserver.example:45443/PaysysWebService/loginTransparenteController";
    private static final String URL_SSM_REAL_LOGIN_TRANS = "https://payserver.example/PaysysWebService/loginTransparenteController";
    private static final String URL_SSM_ECI_INTEGRACION_LOGIN_TRANS = "https://store-int.payserver.example:45443/PaysysWebService/loginTransparenteController";
    private static final String URL_SSM_ECI_REAL_LOGIN_TRANS = "https://store.payserver.example/PaysysWebService/loginTransparenteController";
    // Variables login transparente
    public static final String TERMS_AND_COND_QUERY_METHOD_SSM = "/consultaTerminos";
    /**
     * Public, like TERMS_AND_COND_QUERY_METHOD_SSM, so usable outside this package.
     */
    public static final String TERMS_AND_COND_ACCEPT_METHOD_SSM = "/aceptaTerminos";
    //Variables productos categorias y ventas cd
    private static final String URL_ALTA_VENTA_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionVentasController/altaVenta";
    /**
     * The sales, category, product, unit and Iva endpoints come in only three variants,
     * DESARROLLO, INTE and REAL, with no ECI variant.
     */
    private static final String URL_ALTA_VENTA_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionVentasController/altaVenta";
    private static final String URL_ALTA_VENTA_REAL = "https://payserver.example/PaysysWebService/gestionVentasController/altaVenta";
    private static final String URL_CONSULTA_VENTA_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionVentasController/consultaVentas";
    private static final String URL_CONSULTA_VENTA_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionVentasController/consultaVentas";
    private static final String URL_CONSULTA_VENTA_REAL = "https://payserver.example/PaysysWebService/gestionVentasController/consultaVentas";
    private static final String URL_GESTION_CATEGORIAS_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionCategoriasController/gestionCategoria";
    private static final String URL_GESTION_CATEGORIAS_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionCategoriasController/gestionCategoria";
    private static final String URL_GESTION_CATEGORIAS_REAL = "https://payserver.example/PaysysWebService/gestionCategoriasController/gestionCategoria";
    private static final String URL_CONSULTA_CATEGORIAS_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionCategoriasController/consultaCategoria";
    private static final String URL_CONSULTA_CATEGORIAS_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionCategoriasController/consultaCategoria";
    private static final String URL_CONSULTA_CATEGORIAS_REAL = "https://payserver.example/PaysysWebService/gestionCategoriasController/consultaCategoria";
    private static final String URL_GESTION_PRODUCTOS_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionProductosController/gestionProducto";
    private static final String URL_GESTION_PRODUCTOS_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionProductosController/gestionProducto";
    private static final String URL_GESTION_PRODUCTOS_REAL = "https://payserver.example/PaysysWebService/gestionProductosController/gestionProducto";
    private static final String URL_CONSULTA_PRODUCTOS_INTE = "https://int.payserver.example:45443/PaysysWebService/gestionProductosController/consultaProducto";
    private static final String URL_CONSULTA_PRODUCTOS_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/gestionProductosController/consultaProducto";
    private static final String URL_CONSULTA_PRODUCTOS_REAL = "https://payserver.example/PaysysWebService/gestionProductosController/consultaProducto";
    private static final String URL_CONSULTA_UNIDADES_MEDIDA_INTE = "https://int.payserver.example:45443/PaysysWebService/consultaVariablesController/consultaUnidadesMedida";
    private static final String URL_CONSULTA_UNIDADES_MEDIDA_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/consultaVariablesController/consultaUnidadesMedida";
    private static final String URL_CONSULTA_UNIDADES_MEDIDA_REAL = "https://payserver.example/PaysysWebService/consultaVariablesController/consultaUnidadesMedida";
    private static final String URL_CONSULTA_IVA_INTE = "https://int.payserver.example:45443/PaysysWebService/consultaVariablesController/consultaTiposIva";
    private static final String URL_CONSULTA_IVA_DESARROLLO = "https://dev.payserver.example:45443/PaysysWebService/consultaVariablesController/consultaTiposIva";
    private static final String URL_CONSULTA_IVA_REAL = "https://payserver.example/PaysysWebService/consultaVariablesController/consultaTiposIva";

    /**
     * Used by RedCLSChangePassSsmData as part of the signed input; it is not sent as its own
     * element.
     */
    protected static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    /**
     * Fixed value that ends up in the so element of the change-password XML and in its signed
     * input.
     */
    public static String getOperativeSystem() {
        return "Android";
    }

    /**
     * Reads ANDROID_ID from the secure settings through the given context's content resolver.
     */
    public static String getUniqueDispotiveIdentifier(Context context) {

        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Only a missing id is replaced by a random value
        if (("9774d56d682e549c".equals(androidId) || androidId == null) && androidId == null) {
            // A new Random is created on every call, so on a device with no id, repeated calls
            // return different numbers.
            return String.valueOf(new Random().nextLong());
        }
        return androidId;
    }


    /**
     * Retorna la url del servidor SSM a la que llamar, segun el entorno configurado.
     */
    public static String dameURLSSM() {
        // Maps 0 to development, 1, 3 and 8 to integration, 5 and 6 to ECI integration, and 7 to
        // ECI real. getiEntorno() is called again for every comparison.
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_SSM_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3 || RedCLSConfigurationLibrary.getiEntorno() == 8) {
            return URL_SSM_INTEGRACION;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 5 || RedCLSConfigurationLibrary.getiEntorno() == 6) {
            return URL_ECI_SSM_INTEGRACION;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 7) {
            return URL_ECI_SSM_REAL;
        } else {
            return URL_SSM_REAL;
        }
    }

    /**
     * Builds "versionName-versionCode"; a versionName of "2.1" with versionCode 37 gives "2.1-37".
     */
    public static String getVerApp(Context context) {
        String versionName;
        int versionCode;
        String versionApp = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            versionApp = versionName + "-" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "VersionName or VersionCode not found in manifest");
        }

        return versionApp;
    }

    /**
     * Retorna la url del servidor SSM a la que llamar para realizar llamadas login Transparencia segun el entorno configurado.
     */
    public static String dameURLSSMLoginTrans() {
        // Uses the same environment mapping as dameURLSSM, but returns the login-trans endpoints.
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_SSM_DESARROLLO_LOGIN_TRANS;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3 || RedCLSConfigurationLibrary.getiEntorno() == 8) {
            return URL_SSM_INTEGRACION_LOGIN_TRANS;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 5 || RedCLSConfigurationLibrary.getiEntorno() == 6) {
            return URL_SSM_ECI_INTEGRACION_LOGIN_TRANS;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 7) {
            return URL_SSM_ECI_REAL_LOGIN_TRANS;
        } else {
            return URL_SSM_REAL_LOGIN_TRANS;
        }
    }

    /**
     * Only 0 and 1 or 3 are matched, so 5, 6, 7 and 8, which select integration or ECI endpoints
     * in dameURLSSM, all fall through to the real sales endpoint here.
     */
    public static String dameURLAltaVenta() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_ALTA_VENTA_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3 ) {
            return URL_ALTA_VENTA_INTE;
        } else {
            return URL_ALTA_VENTA_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta: 0 is development, 1 or 3 is integration, and any
     * other value is real.
     */
    public static String dameURLConsultaVenta() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_CONSULTA_VENTA_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_CONSULTA_VENTA_INTE;
        } else {
            return URL_CONSULTA_VENTA_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta, used for the category-management endpoint.
     */
    public static String dameURLGestionCategorias() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_GESTION_CATEGORIAS_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_GESTION_CATEGORIAS_INTE;
        } else {
            return URL_GESTION_CATEGORIAS_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta, used for the category-query endpoint.
     */
    public static String dameURLConsultaCategorias() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_CONSULTA_CATEGORIAS_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_CONSULTA_CATEGORIAS_INTE;
        } else {
            return URL_CONSULTA_CATEGORIAS_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta, used for the product-management endpoint.
     */
    public static String dameURLGestionProductos() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_GESTION_PRODUCTOS_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_GESTION_PRODUCTOS_INTE;
        } else {
            return URL_GESTION_PRODUCTOS_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta, used for the product-query endpoint.
     */
    public static String dameURLConsultaProductos() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_CONSULTA_PRODUCTOS_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_CONSULTA_PRODUCTOS_INTE;
        } else {
            return URL_CONSULTA_PRODUCTOS_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta, used for the units-of-measure query endpoint.
     */
    public static String dameURLConsultaUdsMedida() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_CONSULTA_UNIDADES_MEDIDA_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_CONSULTA_UNIDADES_MEDIDA_INTE;
        } else {
            return URL_CONSULTA_UNIDADES_MEDIDA_REAL;
        }
    }

    /**
     * Same three-way mapping as dameURLAltaVenta; environment 8 therefore selects the real Iva
     * endpoint even though dameURLSSM sends it to integration.
     */
    public static String dameURLConsultaIva() {
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            return URL_CONSULTA_IVA_DESARROLLO;
        } else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            return URL_CONSULTA_IVA_INTE;
        } else {
            return URL_CONSULTA_IVA_REAL;
        }
    }
}
