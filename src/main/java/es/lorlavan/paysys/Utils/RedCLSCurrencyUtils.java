package es.lorlavan.paysys.Utils;

import android.util.SparseArray;

/**
 * Clase para utilidades de divisas.
 *
 */
public class RedCLSCurrencyUtils {

    public static final String CODE_EURO = "EUR";
    public static final String CODE_DOLAR = "USD";
    public static final String CODE_LIBRA = "GBP";
    public static final String CODE_YENES = "JPY";

    public static final int CURRENCY_EURO = 978;
    public static final int CURRENCY_DOLAR = 840;
    public static final int CURRENCY_LIBRA = 826;
    public static final int CURRENCY_YENES = 392;

    /**
     * Mapa de códigos numéricos a códigos ISO4217 de moneda.
     */
    private static SparseArray<String> currencyCodes;

    /**
     * Inicializa el Mapa si aún no se ha hecho.
     *
     * @return Mapa con la lista de códigos ISO4217
     */
    private static SparseArray<String> getCurrencyMap() {
        if (currencyCodes == null) {
            setCurrencyMap(new SparseArray<String>());
            getCurrencyMap().put(CURRENCY_EURO, CODE_EURO);
            getCurrencyMap().put(CURRENCY_DOLAR, CODE_DOLAR);
            getCurrencyMap().put(CURRENCY_LIBRA, CODE_LIBRA);
            getCurrencyMap().put(CURRENCY_YENES, CODE_YENES);
        }
        return currencyCodes;
    }

    /**
     * Mutador de {@link #currencyCodes}.
     *
     * @param currencyCodes
     *            variable a mutar
     */
    private static void setCurrencyMap(final SparseArray<String> currencyCodes) {
        RedCLSCurrencyUtils.currencyCodes = currencyCodes;
    }

    /**
     * Devuelve el código ISO4217 de la moneda a partir del numérico.
     *
     * @param code
     *            código numérico
     * @return Código alfabético ISO4217, o null si no se conoce
     */
    public static String getCurrencyCode(final int code) {
        return getCurrencyMap().get(code);
    }

}
