package es.lorlavan.paysys.Utils;

import android.os.Build;

/**
 * Clase que contiene las constantes globales de la librería.
 *
 */
public class RedCLSConstantes {

    /**
     * Cadena constante de servicio.
     */
    public static final String SERVICE_TPV = "100101";

    /**
     * Cadena constante de servicio SmartSYS.
     */
    public static final String SERVICE_SMARTSYS = "100201";

    /**
     * Cadena constante de servicio PayGold.
     */
    public static final String SERVICE_PAYGOLD = "100301";

    public static final String PREAUTORIZACION = "PREAUTORIZACION";
    public static final String CONFIRMACION = "CONFIRMACION";
    public static final String DEVOLUCION = "DEVOLUCION";
    public static final String PAGO = "PAGO";

    public enum operationTypes {
        PREAUTORIZACION(RedCLSConstantes.PREAUTORIZACION),
        CONFIRMACION(RedCLSConstantes.CONFIRMACION),
        DEVOLUCION(RedCLSConstantes.DEVOLUCION),
        PAGO(RedCLSConstantes.PAGO);

        private final String value;

        private operationTypes(String value) {
            this.value = value;
        }

        public String getType() { return value; }

        public static String[] names() {
            operationTypes[] operations  = operationTypes.values();
            String[] names = new String[operations .length];

            for (int i = 0; i < operations .length; i++) {
                names[i] = operations [i].name();
            }
            return names;
        }
    }

    public enum operationResults {
        AUTORIZADAS("AUTORIZADAS"),
        DENEGADAS("DENEGADAS");

        private final String value;

        private operationResults(String value) {
            this.value = value;
        }

        public String getResult() {
            return value;
        }

        public static String[] names() {
            operationResults[] operations  = operationResults.values();
            String[] names = new String[operations .length];

            for (int i = 0; i < operations .length; i++) {
                names[i] = operations [i].name();
            }
            return names;
        }
    }

	/**
	 * Constante para determinar el entorno de desarrollo.
	 */
	public static final int ENTORNO_DESARROLLO = 0;

	/**
	 * Constante para determinar el entorno de integración.
	 */
	public static final int ENTORNO_INTEGRACION = 1;

	/**
	 * Constante para determinar el entorno de producción.
	 */
	public static final int ENTORNO_REAL = 2;

	/**
	 * Constante para determinar el entorno de CCAL.
	 */
	public static final int ENTORNO_CCAL = 3;

	/**
	 * Constante para determinar un entorno específico de cliente.
	 */
	public static final int ENTORNO_RENFE = 4;

	/**
	 * Constante para determinar un entorno de integración específico de cliente.
	 */
	public static final int ENTORNO_INTEGRACION_ECI = 5;

	/**
	 * Constante para determinar un entorno de CCAL específico de cliente.
	 */
	public static final int ENTORNO_CCAL_ECI = 6;


	/**
	 * Constante para determinar un entorno de producción específico de cliente.
	 */
	public static final int ENTORNO_ECI = 7;


	/**
	 * Constante para determinar un entorno de integración específico de cliente.
	 */
	public static final int ENTORNO_RENFE_INTE = 8;


    public static boolean isAllinOneDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("Castles")
                || Build.MODEL.contains("Carbon")
                || Build.BRAND.contains("qcom")
                || Build.MANUFACTURER.equalsIgnoreCase("LANDI")
                || Build.MODEL.equalsIgnoreCase("X990")
                || Build.MODEL.contains("Yello")
                || Build.MANUFACTURER.equalsIgnoreCase("Freescale")
        );
    }
}
