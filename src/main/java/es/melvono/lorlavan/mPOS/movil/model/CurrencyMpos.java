/*
 * Holds the number of decimals a currency uses, and getDefault builds a currency from the class's
 * default code, name and decimal count.
 */
package es.melvono.lorlavan.mPOS.movil.model;

public class CurrencyMpos {
    private static final String DEFAULT_NAME = "EUR";
    private static final int DEFAULT_CODE = 978;
    private static final int DEFAULT_DECIMAL = 2;
    private int currencyDecimal = 0;


    /**
     * Code and name only feed the validity check. If the code or decimal is 0, or the name is null
     * or empty, the count falls back to 2, so (0, "USD", 3) keeps 2.
     */
    public CurrencyMpos(int currencyCode, String currencyName, int decimal){
        if(currencyCode==0||currencyName==null||currencyName.contentEquals("")||decimal==0){
            currencyDecimal = DEFAULT_DECIMAL;
        } else{
            currencyDecimal = decimal;
        }
    }


    public static CurrencyMpos getDefault(){
        return new CurrencyMpos(DEFAULT_CODE, DEFAULT_NAME, DEFAULT_DECIMAL);
    }

    /**
     * @return Number of decimals of the currency
     */
    public int getCurrencyDecimal() {
        return currencyDecimal;
    }

}
