/*
 * Holds one virtual payment transaction: merchant, terminal, order, type, amount, currency, state,
 * response, card details and related text. It can be passed between Android components as a
 * Parcelable. The constants define the code strings that the type and state fields carry. Only the
 * amount, state and type setters are public. The protected String overloads parse currency,
 * response and secure-payment text and log an error instead of throwing on malformed input.
 * writeToParcel and readFromParcel must keep the same field order, because the Parcel holds values
 * without names.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class RedCLSVirtualTransactionData implements Parcelable {
    public final static int RESPONSE_DEVOLUTION = 900;
    public final static int RESPONSE_UNFINISHED = -1;

    /**
     * These one-character state codes share letters with the type codes below ("A", "I", "E", "P",
     * "S", "F"), so what a letter means depends on which field holds it.
     */
    public final static String STATE_TEMPORAL = "W";
    public final static String STATE_REQUESTED = "S";
    public final static String STATE_AUTHENTICATING= "A";
    public final static String STATE_IN_PROCESS = "P";
    public final static String STATE_FINALIZED= "F";
    public final static String STATE_NO_RESPONSE= "T";
    public final static String STATE_FORMAT_ERROR= "E";
    public final static String STATE_SPECIAL_INCIDENCE= "I";

    /**
     * Type codes are strings that mix single digits, letters and two-digit values such as "15",
     * "37" and "38", so they must be compared as whole strings, not as characters or numbers.
     */
    public final static String TRANSACTION_TYPE_AUTORIZATION="0";
    public final static String TRANSACTION_TYPE_PREAUTORIZATION="1";
    public final static String TRANSACTION_TYPE_CONFIRMATION="2";
    public final static String TRANSACTION_TYPE_REFUND="3";
    public final static String TRANSACTION_TYPE_REFERENCE_PAYMENT="4";
    public final static String TRANSACTION_TYPE_INITIAL_RECURRENT="5";
    public final static String TRANSACTION_TYPE_NEXT_RECURRENT="6";
    public final static String TRANSACTION_TYPE_AUTENTICATION="7";
    public final static String TRANSACTION_TYPE_CONFIRMATION_SEPARATE="8";
    public final static String TRANSACTION_TYPE_ANULATED="9";
    public final static String TRANSACTION_TYPE_TRADICIONAL_PAYMENT= "A";
    public final static String TRANSACTION_TYPE_RETURNED_PREPAID_CARD_AMOUNT = "I";
    public final static String TRANSACTION_TYPE_RECHARGE_PREPAID_CARD = "D";
    public final static String TRANSACTION_TYPE_CHECKED_PREPAID_CARD_AMOUNT = "E";
    public final static String TRANSACTION_TYPE_INITIAL_FILE_CARD = "L";
    public final static String TRANSACTION_TYPE_NEXT_FILE_CARD = "M";
    public final static String TRANSACTION_TYPE_PREAUTHORIZTION_DELAYED = "O";
    public final static String TRANSACTION_TYPE_CONFIRMATION_DELAYED = "P";
    public final static String TRANSACTION_TYPE_INITIAL_RECURRENT_DELAYED = "R";
    public final static String TRANSACTION_TYPE_NEXT_RECURRENT_DELAYED = "S";
    public final static String TRANSACTION_TYPE_TWO_PHASES_PAY = "F";
    public final static String TRANSACTION_TYPE_CANCELATION_DELAYED = "Q";
    public final static String TRANSACTION_TYPE_PAYMENT_BET_AWARD = "37";
    public final static String TRANSACTION_TYPE_PAYGOLD_REQUEST = "15";
    public final static String TRANSACTION_TYPE_PAYGOLD_CONFIRMED = "38";


    private final String logTag = "VirtualTransactionData";


    private String merchant = null;
    private String terminal = null;
    private String order = null;

    private String type;

    /**
     * Amount in major units as a double; the refund builder multiplies it by 100 and rounds it for
     * the request.
     */
    private double amount;
    private int currency;
    private boolean securePayment;

    private String state;
    /**
     * Stays 0 until set; the String overload leaves it unchanged when the text does not parse.
     */
    private int response;
    private String dsResponse;

    private String cardCountry = null;
    private String cardType = null;
    private String authorizationCode = null;

    private String language = null;
    private String merchantData = null;

    private String operationDate = null;
    private String operationHour = null;

    private String url2Phases = null;

    /**
     * Leaves strings null, numbers at 0 and securePayment false until setters or readFromParcel
     * fill them in.
     */
    public RedCLSVirtualTransactionData() {

    }

    /**
     * Used by CREATOR to rebuild an instance from values written by writeToParcel.
     */
    public RedCLSVirtualTransactionData(Parcel aParcel) {
        readFromParcel(aParcel);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the instance holds no file descriptors, so it has no special content
        // flags.
        return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCardCountry() {
        return cardCountry;
    }

    public String getCardType() {
        return cardType;
    }

    public int getCurrency() {
        return currency;
    }

    public String getDsResponse() {
        return dsResponse;
    }

    public String getLanguage() {
        return language;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getMerchantData() {
        return merchantData;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public String getOperationHour() {
        return operationHour;
    }

    public String getOrder() {
        return order;
    }

    public int getResponse() {
        return response;
    }

    public String getState() {
        return state;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getType() {
        return type;
    }

    public String getUrl2Phases() {
        return url2Phases;
    }

    public boolean isSecurePayment() {
        return securePayment;
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then amount, currency, the
     * secure flag as an int, state, response, card country, card type and dsResponse. If the
     * orders differ, every later value shifts into the wrong field.
     */
    public void readFromParcel(Parcel aParcel) {
        setMerchant(aParcel.readString());
        setTerminal(aParcel.readString());
        setOrder(aParcel.readString());
        setType(aParcel.readString());
        setOperationDate(aParcel.readString());
        setOperationHour(aParcel.readString());
        setAmount(aParcel.readDouble());
        setCurrency(aParcel.readInt());
        // Only an int of 1 gives true; any other value gives false.
        boolean b = aParcel.readInt() == 1;
        setSecurePayment(b);
        setState(aParcel.readString());
        setResponse(aParcel.readInt());
        setCardCountry(aParcel.readString());
        setCardType(aParcel.readString());
        setDsResponse(aParcel.readString());
    }

    public void setAmount(double aAmount) {
        this.amount = aAmount;
    }

    protected void setAuthorizationCode(String aAuthorizationCode) {
        this.authorizationCode = aAuthorizationCode;
    }

    protected void setCardCountry(String aCardCountry) {
        this.cardCountry = aCardCountry;
    }

    protected void setCardType(String aCardType) {
        this.cardType = aCardType;
    }

    protected void setCurrency(int aCurrency) {
        this.currency = aCurrency;
    }

    /**
     * Parses decimal text. Null or non-numeric input makes Integer.parseInt throw
     * NumberFormatException, which is logged and leaves the previous currency in place. For
     * example, "123" sets 123, while "abc" keeps the old value.
     */
    protected void setCurrency(String aCurrency) {
        try {
            setCurrency(Integer.parseInt(aCurrency));
        } catch (NumberFormatException ex) {
            Log.e(logTag, "Imposible parseInt: " + aCurrency);
        }
    }

    protected void setDsResponse(String aDsResponse) {
        this.dsResponse = aDsResponse;
    }

    protected void setLanguage(String aLanguage) {
        this.language = aLanguage;
    }

    protected void setMerchant(String aMerchant) {
        this.merchant = aMerchant;
    }

    protected void setMerchantData(String aMerchantData) {
        this.merchantData = aMerchantData;
    }

    protected void setOperationDate(String aOperationDate) {
        this.operationDate = aOperationDate;
    }

    protected void setOperationHour(String aOperationHour) {
        this.operationHour = aOperationHour;
    }

    protected void setOrder(String aOrder) {
        this.order = aOrder;
    }

    protected void setResponse(int aResponse) {
        this.response = aResponse;
    }

    /**
     * Same pattern as the currency parser: the field changes only when the whole text is a valid
     * int. For example, "0190" gives 190, and "19a" only writes a log line.
     */
    protected void setResponse(String aResponse) {
        try {
            this.response = Integer.parseInt(aResponse);
        } catch (NumberFormatException ex) {
            Log.e(logTag, "No se ha podido convertir " + aResponse + "en int");
        }
    }

    /**
     * Accepts exactly one character: "1" gives true, and "0" gives false. Any other single
     * character also gives false and logs an error. Null, empty or longer text is only logged and
     * keeps the previous flag, so "10" changes nothing.
     */
    protected void setSecurePayment(String aSecurePayment) {
        if (aSecurePayment != null && aSecurePayment.length() == 1) {
            if (aSecurePayment.equals("0")) {
                setSecurePayment(false);
            } else if (aSecurePayment.equals("1")) {
                setSecurePayment(true);
            } else {
                setSecurePayment(false);
                Log.e(logTag, "Securepayment incorrect value - Make it false");
            }
        } else {
            Log.e(logTag, "SecurePayment null, empty or longer than 1");
        }
    }

    protected void setSecurePayment(boolean aSecurePayment) {
        this.securePayment = aSecurePayment;
    }

    public void setState(String aState) {
        this.state = aState;
    }

    protected void setTerminal(String aTerminal) {
        this.terminal = aTerminal;
    }

    public void setType(String aType) {
        this.type = aType;
    }

    protected void setUrl2Phases(String aUrl2Phases) {
        this.url2Phases = aUrl2Phases;
    }

    @Override
    public String toString() {
        return "RedCLSVirtualTransactionData{" +
                "merchant='" + merchant + '\'' +
                ", terminal='" + terminal + '\'' +
                ", order='" + order + '\'' +
                ", type=" + type +
                ", amount=" + amount +
                ", currency=" + currency +
                ", securePayment=" + securePayment +
                ", state=" + state +
                ", cardCountry='" + cardCountry + '\'' +
                ", cardType='" + cardType + '\'' +
                ", response=" + response +
                ", dsResponse='" + dsResponse + '\'' +
                ", authorizationCode='" + authorizationCode + '\'' +
                ", language='" + language + '\'' +
                ", merchantData='" + merchantData + '\'' +
                ", operationDate='" + operationDate + '\'' +
                ", operationHour='" + operationHour + '\'' +
                ", url2Phases='" + url2Phases + '\'' +
                '}';
    }

    /**
     * Writes fourteen values in the order readFromParcel reads them. authorizationCode, language,
     * merchantData and url2Phases are not written, so a copy rebuilt from the Parcel has them
     * null.
     */
    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        aParcel.writeString(getMerchant());
        aParcel.writeString(getTerminal());
        aParcel.writeString(getOrder());
        aParcel.writeString(getType());
        aParcel.writeString(getOperationDate());
        aParcel.writeString(getOperationHour());
        aParcel.writeDouble(getAmount());
        aParcel.writeInt(getCurrency());
        // The boolean is written as an int, 1 or 0, because readFromParcel reads it back with
        // readInt.
        aParcel.writeInt(isSecurePayment() ? 1 : 0);
        aParcel.writeString(getState());
        aParcel.writeInt(getResponse());
        aParcel.writeString(getCardCountry());
        aParcel.writeString(getCardType());
        aParcel.writeString(getDsResponse());
    }

    /**
     * Android's Parcelable contract requires this public static field named CREATOR.
     * createFromParcel calls the Parcel constructor, and newArray only allocates an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<RedCLSVirtualTransactionData> CREATOR = new Parcelable.Creator<RedCLSVirtualTransactionData>() {

        @Override
        public RedCLSVirtualTransactionData createFromParcel(Parcel aParcel) {
            return new RedCLSVirtualTransactionData(aParcel);
        }

        @Override
        public RedCLSVirtualTransactionData[] newArray(int aSize) {
            return new RedCLSVirtualTransactionData[aSize];
        }
    };
}
