/*
 * Static helpers for offline card payments and message checks. canAuthorizeOffline counts stored
 * offline entries with readFile and compares them, and the amount, with the limits from the PIN
 * pad init response. isOperationAuthorizedOffline turns a card-read XML response plus that earlier
 * code into a result code, where 0 means allowed and each negative value marks a reason. The other
 * helpers format amounts and check strings against the regex constants through validate.
 */
package es.lorlavan.paysys.Utils;

import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class TpvLibUtils {

    /**
     * The fields must appear in this fixed order, and each value is a run of non-whitespace. The
     * bracketed configuration list may hold any character except tab, vertical tab, form feed,
     * carriage return or a closing bracket.
     */
    public static final String PATTERN_DEVICE = "UsbDevice\\[mName=(\\S)*,mVendorID=(\\S)*,mProductID=(\\S)*,mClass=(\\S)*,mSubclass=(\\S)*,mProtocol=(\\S)*,mManufacturerName=(\\S)*,mProductName=(\\S)*,mVersion=(\\S)*,mSerialNumber=(\\S)*,mConfigurations=\\[([^\\t\\x0B\\f\\r\\]])*]{1}";
    public static final String PATTERN_IPV4 = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
    public static final String PATTERN_FECHAVENTA = "[0-9-:. ]+";
    public static final String PATTERN_JSESSIONID = "jsessionid=[0-9A-Za-z:\\-_]*";

    public static final int DENEGADA_9F27 = -10;

    private static TpvLibUtils instance;


    private TpvLibUtils() {
        super();
    }

    public static int canAuthorizeOffline(double importe, RedCLSInitPinPadResponse initPinPadResponse,
                                          File ficheroMonitoreo) {
        int result = 0;
        int numEntries = readFile(ficheroMonitoreo);
        Log.e("NumEntries", numEntries + " - de  " +initPinPadResponse.getLimOpOff());
        // Only an exact match with the limit gives -4, and the entry check wins. With a limit of 5
        // and five '|' in the file the result is -4 even if the amount is also too high. With four
        // entries, amount 30 and limit 20, the result is -3.
        if(numEntries == initPinPadResponse.getLimOpOff()){
            result =-4;
        }else if(importe>initPinPadResponse.getLimImpOff()){
            result = -3;
        }
        return result;
    }

    public static TpvLibUtils getInstance() {
        if (instance == null) {
            instance = new TpvLibUtils();
        }
        return instance;
    }

    public static int isOperationAuthorizedOffline(String responseString, RedCLSInitPinPadResponse initPinPadResponse, int canTransactOff) {
        int result = 0;
        // A null id makes requireNonNull throw NullPointerException. Id 0100 is treated as chip or
        // contact card and 0010 as band card; 0200 gives -8 and any other id gives -9.
        if (Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(responseString, "id")).equalsIgnoreCase("0100")) {
            //Tarjeta banda y CHIP CONTACTO
            String tlv = RedCLSXmlParser.parserCampoRespuesta(responseString, "peta");
            String contactless = RedCLSXmlParser.parserCampoRespuesta(responseString, "contactless");
            boolean esEuros = false;
            boolean esEspana = false;
            boolean isContactless = contactless != null && contactless.equalsIgnoreCase("1");
            if (tlv != null) {
                // The +6 skips the four-character tag and its two-character length. So in
                // ...9F1A020724... the country value read is 0724; 0724 and 0978 are the ISO
                // numeric codes for Spain and the euro.
                int currencyCodePosition = tlv.indexOf("5F2A") + 6;
                int countryCodePosition = tlv.indexOf("9F1A") + 6;
                if (countryCodePosition >= 0) {
                    String countryCode = tlv.substring(countryCodePosition, countryCodePosition + 4);
                    esEspana = countryCode.equalsIgnoreCase("0724");
                }
                if (currencyCodePosition >= 0) {
                    String currencyCode = tlv.substring(currencyCodePosition, currencyCodePosition + 4);
                    esEuros = currencyCode.equalsIgnoreCase("0978");
                }
            }
            // A nonzero code passed in, such as -3 or -4 from canAuthorizeOffline, is returned
            // unchanged before any card check.
            if (canTransactOff != 0) {
                result = canTransactOff;
            } else if (isContactless) {
                result = -6;
            } else {
                result = esEuros && esEspana ? 0 : -1;
            }
        } else if (Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(responseString, "id")).equalsIgnoreCase("0010")) {
            //Tarjeta banda
            String tarjetaCaducada = RedCLSXmlParser.parserCampoRespuesta(responseString, "tarjetacaducada");
            // A missing contactless field throws here. Once the earlier checks pass, any value
            // other than 0 gives -6.
            String contactless = Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(responseString, "contactless"));
            assert tarjetaCaducada != null;
            if (canTransactOff != 0) {
                result = canTransactOff;
            } else if (!initPinPadResponse.canOperateOfflineWithBand()) {
                result = -5;
            } else if (tarjetaCaducada.equalsIgnoreCase("1")) {
                result = -7;
            } else if (!contactless.equalsIgnoreCase("0")) {
                result = -6;
            } else {
                result = 0;
            }
        } else if (Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(responseString, "id")).equalsIgnoreCase("0200")) {
            result = -8;
        } else {
            result = -9;
        }

        return result;
    }

    public static int readFile(File ficheroMonitoreo) {
        try (FileInputStream fileReader = new FileInputStream(ficheroMonitoreo); DataInputStream dis = new DataInputStream(fileReader); BufferedReader bufferCall = new BufferedReader(new InputStreamReader(dis))) {
            int countMatches = 0;
            StringBuilder sb = new StringBuilder();
            String cadena;
            // A missing file already makes FileInputStream throw, so that case lands in the catch
            // and returns 0 like any other read error.
            if (ficheroMonitoreo.exists()) {
                while ((cadena = bufferCall.readLine()) != null) {
                    sb.append("\n");
                    sb.append(cadena);
                }
                // Counts every '|' across all lines. For example, lines a|b and c| give 2; the
                // added newlines do not change the count.
                countMatches = StringUtils.countMatches(sb.toString(), "|");
            }
            return countMatches;
        } catch (Exception e) {
            Log.w("Exception reading off file", "Cannot read offline file");
            return 0;
        }
    }

    public static String roundDoubleTwoDecimals(double d) {

        // Uses the default locale and drops trailing zeros, so 3.14159 gives 3.14 and 12.5 gives
        // 12.5. A comma decimal separator, as in 3,14, becomes a dot.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return String.valueOf(twoDForm.format(d)).replace(",", ".");
    }

    /**
     * Comprueba que el mensaje cumple el patr\u00f3n indicado; si no, lanza IOException
     */

    public static void validate(String message, String pattern) throws IOException {
        // String.matches needs the whole message to match, so any text around a jsessionid match
        // is rejected. A null message throws NullPointerException.
        if (!message.matches(pattern))
            throw new IOException("- - - FORGING ATTEMPT IN MSG - - -");
    }

}
