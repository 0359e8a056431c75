package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Operative.Managers.premia.RedCLSPremiaResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Result of one card operation: type, masked card, amounts, authorisation, EMV, DCC, Alipay and
 * pinpad data. It is passed between components as a Parcelable, so readFromParcel and
 * writeToParcel must always handle the same fields in the same order.
 */
public class RedCLSTransactionData implements Parcelable {

    /**
     * Parcelable factory used by Android to rebuild instances. Every instance it creates goes
     * through the Parcel constructor and therefore through readFromParcel.
     */
    public static final Creator<RedCLSTransactionData> CREATOR = new Creator<RedCLSTransactionData>() {

        /**
         * Creates the array.
         *
         * @param size the size
         *
         * @return the RedCLSTransactionData[]
         */
        public RedCLSTransactionData[] createArray(int size) {
            return new RedCLSTransactionData[size];
        }

        /**
         * Creates the Transaction Data.
         *
         * @param source the source
         *
         * @return the RedCLSTransactionData
         */
        public RedCLSTransactionData createTransactionData(Parcel source) {
            return new RedCLSTransactionData(source);
        }

        @Override
        public RedCLSTransactionData createFromParcel(Parcel source) {
            return createTransactionData(source);
        }

        @Override
        public RedCLSTransactionData[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * Operation type strings as they appear in the type field. They are compared as plain strings,
     * so the exact spelling matters.
     */
    public static final String TYPE_PAYMENT = "Autorizacion";

    public static final String TYPE_REFUND = "Devolucion";

    public static final String TYPE_CONFIRMATION = "Confirmacion";

    public static final String TYPE_PREAUTORIZATION = "PreAutorizacion";

    /**
     * Result values. setResult upper-cases its input so that it can match these, and setState
     * writes the denied value directly.
     */
    public static final String RESULT_AUTHORIZED = "AUTORIZADA";

    public static final String RESULT_DENIED = "DENEGADA";

    /**
     * Type: tipo de la operativa.
     */
    private String type = null;


    /**
     * Card: panenmascarado sin considerar contactless.
     */
    private String card = null;

    /**
     * Card: panenmascarado considerando contactless.
     */
    private String cardClient = null;
    /**
     * Expiration: caducidad.
     */
    private String expiration = null;

    /**
     * Card brand: marca de la tarjeta.
     */
    private String cardBrand = null;

    /**
     * Amount: importe.
     */
    private String amount = null;

    /**
     * Currency: moneda.
     */
    private int currency = 0;

    /**
     * Terminal.
     */
    private String terminal = null;

    /**
     * Order.
     */
    private String order = null;

    /**
     * Identifier RTS.
     */
    private String identifierRTS = null;

    /**
     * Operation date.
     */
    private String operationDate = null;

    /**
     * Tasa de cambio.
     */
    private String rateApplied = null;

    /**
     * Estado de la orden.
     */
    private String state = null;

    /**
     * Result: resultado de la operativa.
     */
    private String result = null;

    /**
     * ResponseCode: código de respuesta.
     */
    private String responseCode = null;

    /**
     * autorizationNumber: código de autorización.
     */
    private String autorizationNumber = null;

    /**
     * reciboSoloCliente: indica si coloca o no el parametro ReciboSoloCliente en el ticket.
     */
    private Boolean reciboSoloCliente = false;

    /**
     * taxfree: Indica si es una operación de Tax Free.
     */
    private Boolean taxfree = false;

    /**
     * Contactless Operation: Indica si es una operación de Contactless.
     */
    private Boolean contactlessOperation = false;

    /**
     * Alipay Operation: Indica si es una operación de Alipay.
     */
    private Boolean alipayOperation = false;

    /**
     * Alipay transid.
     */
    private String alipayTransId;

    /**
     * Alipay response code.
     */
    private String responseCodeAlipay;

    /**
     * Alipay response description.
     */
    private String responseDescriptionAlipay;

    /**
     * Alipay partner transid.
     */
    private String alipayPartnerTransId;

    /**
     * tokenRecurrente.
     */
    private String tokenRecurrente = null;

    /**
     * tid: transaction id.
     */
    private String tid = null;

    /**
     * Objeto premia.
     */
    private RedCLSPremiaResponse premiaResponse = null;
    /**
     * Puntos canje.
     */
    private String puntosCX = null;
    /**
     * Pan token.
     */
    private String panToken;

    /**
     * Pista 1.
     */
    private String pista1;

    /**
     * Pista 2.
     */
    private String pista2;
    /**
     * Tipo de tarjeta privada.
     *
     */

    private String tipoTarjetaPrivada;

    /**
     * Indica si es una tarjeta privada.
     */
    private boolean tarjetaPrivada;

    /**
     * Modo de captura.
     */
    private int modoCaptura;

    /**
     * Forma de resolución.
     */
    private int formaResolucion;

    /**
     * Código de actuación.
     */
    private String codActuacion;

    /**
     * Centro autorizador.
     */
    private String centroAutorizador;

    /**
     * Id FUC.
     */
    private String idFuc;

    /**
     * CRA.
     */
    private String cra;

    /**
     * Indica si la operación es fallback.
     */
    private boolean fallback;

    /**
     * Tipo de tecnología.
     */
    private int tipoTecnologia;

    /**
     * Referencia de la operación.
     */
    private String referenciaOperacion;

    /**
     * Datos de seguridad.
     */
    private byte[] datosSeguridad;

    /**
     * Datos del pinpad.
     */
    private String datosPinpad;

    /**
     * Tipo de autenticación.
     */
    private int tipoAutenticacion;

    /**
     * Marca de la tarjeta contactless.
     */
    private String marcaTarjetaContactless;

    /**
     * Card holder: nombre del titular.
     */
    private String cardHolder = null;

    /**
     * Card country: Pais de la tarjeta.
     */
    private String cardCountry = null;

    /**
     * Invoice: factura.
     */
    private String invoice = null;

    /**
     * Card type: Tipo de la tarjeta.
     */
    private String cardType = null;

    /**
     * Importe en divisa.
     */
    private String importeDivisa;

    /**
     * Moneda de la divisa.
     */
    private String monedaDivisa;

    /**
     * Tasa de la divisa.
     */
    private String tasaDivisa;

    /**
     * Indica si la operación es DCC.
     */
    private boolean dcc;

    /**
     * Resultado de verificación.
     */
    private String resVerification;

    /**
     * Filled from the parcel and by setSecTarjeta. It is carried through serialisation and printed
     * in toString.
     */
    private String secTarjeta;

    /**
     * emvOperation: Indica si la operación es tipo EMV.
     */
    private Boolean emvOperation = null;

    /**
     * Datos EMV.
     */
    private String emvData;
    /**
     * applabel: Label del chip.
     */
    private String labelApp;
    /**
     * idApp: identificador de la aplicación del chip.
     */
    private String idApp;

    /**
     * Filled from the parcel and by setContTrans. It is carried through serialisation and printed
     * in toString.
     */
    private String contTrans;
    /**
     * dccSelectionData: datos devueltos por la funcionalidad DCC.
     */
    private RedCLSDccSelectionData dccSelectionData = null;

    /**
     * pinAuthenticated: Indica si el PIN se ha autenticado correctamente por el TPV.
     */
    private Boolean pinAuthenticated = null;
    /**
     * Literal asociado a la autenticación del PIN.
     */
    private String pinAuthenticatedLiteral;

    /**
     * arc: Campo arc.
     */
    private String arc = null;

    /**
     * literals: array de literals.
     */
    private List<String> literals = new ArrayList<>();

    /**
     * restLiterals: array de literales restantes.
     */
    private List<String> restLiterals = new ArrayList<>();

    /**
     * Indica si la firma en el pinpad se ha realizado.
     */
    private boolean firmaPinpadRealizada;

    /**
     * Indica si el pinpad permite firma.
     */
    private boolean pinpadFirmaPermitted;

    /**
     * Simple constructor.
     */
    protected RedCLSTransactionData() {

    }

    /**
     * Constructor.
     *
     * @param amount   the amount
     * @param rts      the rts to assign
     * @param order    the order to assign
     * @param invoice  the invoice number
     */
    public RedCLSTransactionData(Double amount,
                                 String rts,
                                 String order,
                                 String invoice) {
        // Delegates to the three-argument constructor first, so the amount is formatted before the
        // invoice is set. A null invoice is stored as "".
        this(amount, rts, order);
        setInvoice(invoice);
    }

    /**
     * Constructor.
     *
     * @param amount  the amount
     * @param rts     the rts to assign
     * @param order   the order
     */
    public RedCLSTransactionData(Double amount,
                                 String rts,
                                 String order) {
        // The amount goes through the Double overload, so it is stored as text with two decimals
        // and a '.' separator.
        setAmount(amount);
        setIdentifierRTS(rts);
        setOrder(order);
    }

    /**
     * Constructor using parcel.
     *
     * @param in the parcel
     */
    public RedCLSTransactionData(Parcel in) {
        // All state comes from the parcel. The fields must have been written by writeToParcel in
        // the matching order.
        readFromParcel(in);
    }

    /**
     * Turns the textual booleans used in the parcel back into a Boolean. Null stays null, "TRUE"
     * in any case becomes true, and any other text becomes false.
     */
    private Boolean parseBoolean(String cadena) {
        Boolean _res = null;
        if (cadena != null) {
            _res = cadena.equalsIgnoreCase("TRUE");
        }

        return _res;
    }

    private void setPinAuthenticated(Boolean pinAuthenticated) {
        this.pinAuthenticated = pinAuthenticated;
    }

    /**
     * Inverse of parseBoolean. A null Boolean is written as a null string, so "unset" can be told
     * apart from false after a round trip.
     */
    private String formatBoolean(Boolean bool) {
        if (bool == null) {
            return null;
        } else if (bool) {
            return "TRUE";
        } else {
            return "FALSE";
        }

    }

    /**
     * Sets carBrand.
     *
     * @param cardBrand the card brand
     */
    void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    void setArc(String arc) {
        this.arc = arc;
    }

    void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    void setRateApplied(String tasaDivisa) {
        this.rateApplied = tasaDivisa;
    }

    void setIdFuc(String idFuc) {
        this.idFuc = idFuc;
    }

    void setCRA(String cra) {
        this.cra = cra;
    }

    void setCentroAutorizador(String centroAutorizador) {
        this.centroAutorizador = centroAutorizador;
    }

    void setPanToken(String panToken) {
        this.panToken = panToken;
    }

    void setCodActuacion(String codActuacion) {
        this.codActuacion = codActuacion;
    }

    void setDatosPinpad(String datosPinpad) {
        this.datosPinpad = datosPinpad;
    }

    void setMarcaTarjetaContactless(String marcaTarjetaContactless) {
        this.marcaTarjetaContactless = marcaTarjetaContactless;
    }

    void setReferenciaOperacion(String referenciaOperacion) {
        this.referenciaOperacion = referenciaOperacion;
    }

    void setModoCaptura(int modoCaptura) {
        this.modoCaptura = modoCaptura;
    }

    void setPremiaResponse(RedCLSPremiaResponse premiaResponse) {
        this.premiaResponse = premiaResponse;
    }

    void setContactlessOperation(Boolean contactlessOperation) {
        this.contactlessOperation = contactlessOperation;
    }

    void setTokenRecurrente(String tokenRecurrente) {
        this.tokenRecurrente = tokenRecurrente;
    }

    void setDccSelectionData(RedCLSDccSelectionData dccSelectionData) {
        this.dccSelectionData = dccSelectionData;
    }

    void setPinAuthenticatedLiteral(String pinAuthenticatedLiteral) {
        this.pinAuthenticatedLiteral = pinAuthenticatedLiteral;
    }

    void setDatosSeguridad(byte[] datosSeguridad) {
        this.datosSeguridad = datosSeguridad;
    }

    void setFormaResolucion(int formaResolucion) {
        this.formaResolucion = formaResolucion;
    }

    void setDCC(Boolean DCC) {
        this.dcc = DCC;
    }

    void setPuntosCX(String puntosCX) {
        this.puntosCX = puntosCX;
    }

    void setTipoTecnologia(int tipoTecnologia) {
        this.tipoTecnologia = tipoTecnologia;
    }

    void setReciboSoloCliente(Boolean reciboSoloCliente) {
        this.reciboSoloCliente = reciboSoloCliente;
    }

    void setCardType(String cardType) {
        this.cardType = cardType;
    }

    void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    void setTipoAutenticacion(int tipoAutenticacion) {
        this.tipoAutenticacion = tipoAutenticacion;
    }

    void setEmvOperation(Boolean emvOperation) {
        this.emvOperation = emvOperation;
    }

    void setTid(String tid) {
        this.tid = tid;
    }

    void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    /**
     * Expects non-null text; a null argument throws NullPointerException. Only "TRUE" in any case
     * gives true.
     */
    void setContactlessOperation(String contactlessOperation) {
        this.contactlessOperation = contactlessOperation.equalsIgnoreCase("TRUE");
    }

    /**
     * Gets the  code alipay partnertransid.
     *
     * @return alipayPartnerTransId
     */
    public String getAlipayPartnerTransId() {
        return alipayPartnerTransId;
    }

    /**
     * Gets the code alipay transid.
     *
     * @return alipayTransId
     */
    public String getAlipayTransId() {
        return alipayTransId;
    }

    /**
     * getAmount.
     *
     * @return String valor del amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * getArc.
     * @return code
     */
    public String getArc() {
        // A missing arc is reported as "00". writeToParcel uses this getter, so a null arc comes
        // back as "00" after a parcel round trip.
        if (arc == null) {
            return "00";
        } else {
            return arc;
        }
    }

    /**
     * Retorna el número de autorización
     *
     * @return autorizationNumber del tipo String
     */
    public String getAutorizationNumber() {
        return autorizationNumber;
    }

    public String getCRA() {
        return cra;
    }

    /**
     * getCard.
     *
     * @return card
     */
    public String getCard() {
        return card;
    }

    /**
     * getCarBrand.
     *
     * @return String valor de cardBrand
     */
    public String getCardBrand() {
        return cardBrand;
    }

    /**
     * Gets the card client.
     *
     * @return cardClient
     */
    public String getCardClient() {
        return cardClient;
    }

    /**
     * getCard Country.
     *
     * @return cardCountry
     */
    public String getCardCountry() {
        return cardCountry;
    }

    /**
     * getCard Holder.
     *
     * @return cardHolder
     */
    public String getCardHolder() {
        return cardHolder;
    }

    /**
     * getCard Type.
     *
     * @return cardType
     */
    public String getCardType() {
        return cardType;
    }

    public String getCentroAutorizador() {
        return centroAutorizador;
    }

    /**
     * Gets the cod actuacion.
     *
     * @return codActuacion
     */
    public String getCodActuacion() {
        return codActuacion;
    }

    /**
     * getContTrans.
     */
    public String getContTrans() {
        return contTrans;
    }

    /**
     * getCurrency.
     *
     * @return int valor de currency
     */
    public int getCurrency() {
        return currency;
    }

    /**
     * Gets the Datos PinPad.
     *
     * @return datosPinpad
     */
    public String getDatosPinpad() {
        return datosPinpad;
    }

    public byte[] getDatosSeguridad() {
        return datosSeguridad;
    }

    /**
     * Gets the DCC Selection data.
     *
     * @return dataSelection
     */
    public RedCLSDccSelectionData getDccSelectionData() {
        return dccSelectionData;
    }

    /**
     * getEMVData.
     */
    public String getEMVData() {
        // Never returns null: missing EMV data is returned as an empty string.
        return emvData == null ? "" : emvData;
    }

    /**
     * getExpiration.
     *
     * @return String de la fecha expiración
     */
    public String getExpiration() {
        return expiration;
    }

    public int getFormaResolucion() {
        return formaResolucion;
    }

    /**
     * getIdApp.
     */
    public String getIdApp() {
        return idApp;
    }

    public String getIdFuc() {
        return idFuc;
    }

    /**
     * getIdentifierRTS.
     *
     * @return String idRTS
     */
    public String getIdentifierRTS() {
        return identifierRTS;
    }

    /**
     * Gets the importe divisa.
     *
     * @return importeDivisa
     */
    public String getImporteDivisa() {
        return importeDivisa;
    }

    /**
     * getInvoice.
     */
    public String getInvoice() {
        return invoice;
    }

    /**
     * getLabelApp.
     */
    public String getLabelApp() {
        return labelApp;
    }

    /**
     * getLiterals.
     */
    public List<String> getLiterals() {
        // Never returns null. If the field were null, the new list returned here would not be
        // stored, so additions to it would be lost.
        if (literals == null) {
            return new ArrayList<>();
        }

        return literals;
    }

    /**
     * Gets the marca tarjeta contactless.
     *
     * @return marcaTarjetaContactless
     */
    public String getMarcaTarjetaContactless() {
        return marcaTarjetaContactless;
    }

    public int getModoCaptura() {
        return modoCaptura;
    }

    /**
     * Gets the moneda Divisa.
     *
     * @return monedaDivisa
     */
    public String getMonedaDivisa() {
        return monedaDivisa;
    }

    public String getOperationDate() {
        return operationDate;
    }

    /**
     * getOrder.
     *
     * @return String valor de order
     */
    public String getOrder() {
        return order;
    }

    public String getPanToken() {
        return panToken;
    }

    public String getPinAuthenticatedLiteral() {
        return pinAuthenticatedLiteral;
    }

    public String getPista1() {
        return pista1;
    }

    public String getPista2() {
        return pista2;
    }

    /**
     * Gets the premia response.
     *
     * @return premiaResponse
     */
    public RedCLSPremiaResponse getPremiaResponse() {
        // Lazily creates an empty response, so this getter changes state. writeToParcel calls it,
        // so a serialised instance always carries a non-null premia object.
        if (premiaResponse == null) {
            premiaResponse = new RedCLSPremiaResponse();
        }
        return premiaResponse;
    }

    /**
     * Gets the puntos CX.
     *
     * @return puntosCX
     */
    public String getPuntosCX() {
        return puntosCX;
    }

    /**
     * Gets the Tasa de Cambio.
     *
     * @return rateApplied
     */
    public String getRateApplied() {
        return rateApplied;
    }

    public Boolean getReciboSoloCliente() {
        return reciboSoloCliente;
    }

    public String getReferenciaOperacion() {
        return referenciaOperacion;
    }


    /**
     * getResVerification.
     */
    public String getResVerification() {
        return resVerification;
    }

    /**
     * getResponse code.
     *
     * @return String codRespuesta
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the code alipay response.
     *
     * @return responseCodeAlipay
     */
    public String getResponseCodeAlipay() {
        return responseCodeAlipay;
    }

    /**
     * Gets the response description alipay.
     *
     * @return responseDescriptionAlipay
     */
    public String getResponseDescriptionAlipay() {
        return responseDescriptionAlipay;
    }

    /**
     * getRestLiterals.
     */
    public List<String> getRestLiterals() {
        if (restLiterals == null) {
            return new ArrayList<>();
        }

        return restLiterals;
    }

    /**
     * getResult.
     *
     * @return result
     */
    public String getResult() {
        return result;
    }

    /**
     * getSecTarjeta.
     */
    public String getSecTarjeta() {
        return secTarjeta;
    }


    /**
     * getState.
     *
     * @return State Estado
     */
    public String getState() {
        return state;
    }

    /**
     * Gets the tasa divisa.
     *
     * @return tasaDivisa
     */
    public String getTasaDivisa() {
        return tasaDivisa;
    }

    /**
     * getTerminal.
     *
     * @return Terminal Id
     */
    public String getTerminal() {
        return terminal;
    }

    /**
     * Gets the tid.
     *
     * @return tid
     */
    public String getTid() {
        return tid;
    }

    public int getTipoAutenticacion() {
        return tipoAutenticacion;
    }

    /**
     * Gets the tipo tarjeta privada.
     *
     * @return tipoTarjetaPrivada
     */
    public String getTipoTarjetaPrivada() {
        return tipoTarjetaPrivada;
    }

    public int getTipoTecnologia() {
        return tipoTecnologia;
    }

    /**
     * Gets the token recurrente.
     *
     * @return tokenRecurrente
     */
    public String getTokenRecurrente() {
        return tokenRecurrente;
    }

    /**
     * getType.
     *
     * @return Devuelve el tipo de operación
     */
    public String getType() {

        return type;
    }

    void setCardCountry(String country) {
        this.cardCountry = country;
    }

    /**
     * Expects non-null text; a null argument throws NullPointerException. Only "true" in any case
     * gives true.
     */
    void setEmvOperation(String emvOperation) {
        this.emvOperation = (emvOperation.equalsIgnoreCase("true"));
    }

    /**
     * Checks if is alipay operation.
     *
     * @return alipayOperation
     */
    public Boolean isAlipayOperation() {
        return alipayOperation;
    }

    /**
     * Checks if is contactless operation.
     *
     * @return contactlessOperation
     */
    public Boolean isContactlessOperation() {
        return contactlessOperation;
    }

    /**
     * Indica si es DCC o no.
     *
     * @return el resultado
     */
    public boolean isDCC() {
        return dcc;
    }

    public Boolean isEmvOperation() {
        return emvOperation;
    }

    public boolean isFallback() {
        return fallback;
    }

    public boolean isFirmaPinpadRealizada() {
        return firmaPinpadRealizada;
    }

    /**
     * Indica si el PIN se ha autenticado correctamente.
     *
     * @return pinAuthenticated
     */
    public Boolean isPinAuthenticated() {
        // An unset value is reported as false. The writer uses this getter, so a null value
        // becomes "FALSE" after a round trip.
        if (pinAuthenticated == null) {
            return false;
        } else {
            return pinAuthenticated;
        }
    }

    public boolean isTarjetaPrivada() {
        return tarjetaPrivada;
    }

    /**
     * Gets if tax free.
     *
     * @return taxfree boolean
     */
    public Boolean isTaxfree() {
        return taxfree;
    }

    /**
     * setEMVData.
     *
     * @param emvData the EMV data
     */
    void setEMVData(String emvData) {
        this.emvData = emvData;
    }

    void setAlipayTransId(String alipayTransId) {
        this.alipayTransId = alipayTransId;
    }

    /**
     * Expects non-null text; only "TRUE" in any case gives true.
     */
    void setAlipayOperation(String alipayOperation) {
        this.alipayOperation = alipayOperation.equalsIgnoreCase("TRUE");
    }

    void setResponseCodeAlipay(String responseCodeAlipay) {
        this.responseCodeAlipay = responseCodeAlipay;
    }

    void setResponseDescriptionAlipay(String responseDescriptionAlipay) {
        this.responseDescriptionAlipay = responseDescriptionAlipay;
    }

    void setAlipayPartnerTransId(String alipayPartnerTransId) {
        this.alipayPartnerTransId = alipayPartnerTransId;
    }

    /**
     * setContTrans.
     *
     * @param contTrans the contTrans value
     */
    void setContTrans(String contTrans) {
        this.contTrans = contTrans;
    }

    public boolean permiteFirmaPinpad() {
        return pinpadFirmaPermitted;
    }

    /**
     * setResVerification.
     *
     * @param resVerification the verification result
     */
    void setResVerification(String resVerification) {
        this.resVerification = resVerification;
    }

    /**
     * setIdApp.
     *
     * @param idApp the application id
     */
    void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    /**
     * Initializes the Object's fields using a parcel.
     *
     * @param parcel Parcel object with the data
     */
    public void readFromParcel(Parcel parcel) {
        // The read order must match writeToParcel one to one. Inserting, removing or reordering a
        // field on only one side shifts every later value into the wrong field.
        this.setType(parcel.readString());

        this.setCard(parcel.readString());
        this.setCardClient(parcel.readString());

        this.setExpiration(parcel.readString());
        this.setAmount(parcel.readString());
        this.setCurrency(parcel.readInt());
        this.setTerminal(parcel.readString());
        this.setOrder(parcel.readString());
        this.setIdentifierRTS(parcel.readString());
        this.setOperationDate(parcel.readString());
        this.setRateApplied(parcel.readString());
        // setState runs before setResult here, so the result read on the next line replaces any
        // "DENEGADA" that setState may have forced.
        this.setState(parcel.readString());
        this.setResult(parcel.readString());
        this.setResponseCode(parcel.readString());
        this.setAutorizationNumber(parcel.readString());

        this.setCardType(parcel.readString());
        this.setCardCountry(parcel.readString());
        this.setInvoice(parcel.readString());
        this.setImporteDivisa(parcel.readString());
        this.setMonedaDivisa(parcel.readString());

        this.setCardHolder(parcel.readString());
        // Booleans travel as "TRUE"/"FALSE"/null strings; parseBoolean restores null as null.
        this.setEmvOperation(parseBoolean(parcel.readString()));
        this.setResVerification(parcel.readString());
        this.setContTrans(parcel.readString());
        this.setSecTarjeta(parcel.readString());
        this.setIdApp(parcel.readString());
        this.setLabelApp(parcel.readString());
        this.setPinAuthenticated(parseBoolean(parcel.readString()));
        this.setContactlessOperation(parseBoolean(parcel.readString()));
        this.setArc(parcel.readString());
        // Uses this class's loader so the nested RedCLSDccSelectionData class can be found when
        // unparcelling. A null value written by writeParcelable is read back as null.
        this.setDccSelectionData((RedCLSDccSelectionData) parcel.readParcelable(RedCLSTransactionData.class.getClassLoader()));
        this.setReciboSoloCliente(parseBoolean(parcel.readString()));
        this.setTaxfree(parseBoolean(parcel.readString()));
        // readStringList fills the list returned by the getter. Because literals starts as a
        // non-null list, the data lands in the field itself.
        parcel.readStringList(this.getLiterals());
        this.setPinAuthenticatedLiteral(parcel.readString());
        // Same rule as for literals: the list passed in is the restLiterals field, filled in
        // place.
        parcel.readStringList(this.getRestLiterals());
        this.setTokenRecurrente(parcel.readString());
        this.setTid(parcel.readString());
        this.setCardBrand(parcel.readString());
        this.setPuntosCX(parcel.readString());
        // The premia object is stored with Java serialisation rather than as a Parcelable. The
        // writer always supplies a non-null object through getPremiaResponse.
        this.setPremiaResponse((RedCLSPremiaResponse) parcel.readSerializable());
        // From here on the fields are assigned directly and not through setters, but the order
        // must still match the writer.
        this.modoCaptura = parcel.readInt();
        this.panToken = parcel.readString();
        this.formaResolucion = parcel.readInt();
        this.codActuacion = parcel.readString();
        this.centroAutorizador = parcel.readString();
        this.idFuc = parcel.readString();
        this.cra = parcel.readString();
        // Primitive flags are written as 1 or 0; any value other than 1 reads back as false.
        this.fallback = parcel.readInt() == 1;
        this.tipoTecnologia = parcel.readInt();
        this.referenciaOperacion = parcel.readString();
        if (datosSeguridad != null) {
            parcel.readByteArray(this.datosSeguridad);
        }

        this.datosPinpad = parcel.readString();
        this.tipoAutenticacion = parcel.readInt();
        this.marcaTarjetaContactless = parcel.readString();
        // Same 1/0 convention as fallback. The last four values must stay in the writer's order:
        // DCC, tasa divisa, firma realizada, permite firma.
        this.setDCC(parcel.readInt() == 1);
        this.setTasaDivisa(parcel.readString());
        this.setFirmaPinpadRealizada(parcel.readInt() == 1);
        this.setPermiteFirmaPinpad(parcel.readInt() == 1);
    }

    void setSecTarjeta(String secTarjeta) {
        this.secTarjeta = secTarjeta;
    }

    /**
     * Sets the amount.
     *
     * @param amount the amount to assign
     */
    public void setAmount(Double amount) {
        // Always two decimals with a '.' separator whatever the device locale, e.g. 12.5 gives
        // "12.50" and 3 gives "3.00". Without the symbols override, a Spanish locale would produce
        // "12,50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        this.amount = decimalFormat.format(amount);

    }

    /**
     * setAmount.
     *
     * @param amount the amount to assign
     */
    protected void setAmount(String amount) {
        this.amount = amount;
    }

    protected void setCurrency(int currency) {
        this.currency = currency;

    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, so callers must
     * pass digits only.
     */
    protected void setCurrency(String currency) {
        this.currency = Integer.parseInt(currency);

    }

    public void setFirmaPinpadRealizada(boolean firmaPinpadRealizada) {
        this.firmaPinpadRealizada = firmaPinpadRealizada;
    }

    /**
     * Sets the importe divisa.
     *
     * @param importeDivisa the importeDivisa to set
     */
    public void setImporteDivisa(String importeDivisa) {
        this.importeDivisa = importeDivisa;
    }

    /**
     * Sets the invoice.
     *
     * @param invoice the invoice to assign if not null, empty otherwise
     */
    public void setInvoice(String invoice) {
        // Stores "" instead of null, so getInvoice never returns null once this setter has run.
        this.invoice = (invoice != null) ? invoice : "";
    }

    /**
     * Sets the moneda divisa.
     *
     * @param monedaDivisa the monedaDivisa to set
     */
    public void setMonedaDivisa(String monedaDivisa) {
        this.monedaDivisa = monedaDivisa;
    }

    /**
     * Sets the order.
     *
     * @param order the order to assign
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setPermiteFirmaPinpad(boolean pinpadFirmaPermitted) {
        this.pinpadFirmaPermitted = pinpadFirmaPermitted;
    }

    /**
     * setPista1.
     *
     * @param pista1 the track 1 data
     */
    public void setPista1(String pista1) {
        this.pista1 = pista1;
    }

    public void setPista2(String pista2) {
        this.pista2 = pista2;
    }

    /**
     * Sets the response code.
     *
     * @param responseCode the responseCode to assign
     */
    protected void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Sets the result.
     *
     * @param result the result to assign
     */
    protected void setResult(String result) {
        // Upper-cased so that comparisons with RESULT_AUTHORIZED and RESULT_DENIED work whatever
        // case the input uses. Null is kept as null.
        this.result = (result != null) ? result.toUpperCase() : null;
    }

    /**
     * setState.
     *
     * @param state the state; "A" marks the result as denied
     */
    protected void setState(String state) {
        // A state of "A", in any case, forces the result to "DENEGADA" as a side effect. Any later
        // call to setResult overrides it.
        if (state != null) {
            if (state.equalsIgnoreCase("A")) {
                this.result = "DENEGADA";
            }
        }

        this.state = state;
    }

    public void setTarjetaPrivada(boolean tarjetaPrivada) {
        this.tarjetaPrivada = tarjetaPrivada;
    }

    public void setTasaDivisa(String tasaDivisa) {
        this.tasaDivisa = tasaDivisa;
    }

    /**
     * Sets the taxfree.
     *
     * @param taxfree boolean
     */
    public void setTaxfree(Boolean taxfree) {
        this.taxfree = taxfree;
    }

    /**
     * setTerminal.
     *
     * @param terminal the terminal
     */
    protected void setTerminal(String terminal) {

        this.terminal = terminal;
    }

    public void setTipoTarjetaPrivada(String tipoTarjetaPrivada) {
        this.tipoTarjetaPrivada = tipoTarjetaPrivada;
    }

    /**
     * Sets the operation type.
     *
     * @param type the type to assign
     */
    protected void setType(String type) {
        this.type = type;
    }

    /**
     * setLabelApp.
     *
     * @param labelApp the application label
     */
    void setLabelApp(String labelApp) {
        this.labelApp = labelApp;
    }

    /**
     * @return String
     * @overrides toString in class Object
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RedCLSTransactionData{");
        sb.append("\ntype='").append(getType()).append('\'');
        sb.append(", \ncard='").append(getCard()).append('\'');
        sb.append(", \ncardClient='").append(getCardClient()).append('\'');
        sb.append(", \nexpiration='").append(getExpiration()).append('\'');
        sb.append(", \ncardBrand='").append(getCardBrand()).append('\'');
        sb.append(", \namount='").append(getAmount()).append('\'');
        sb.append(", \ncurrency=").append(getCurrency());
        sb.append(", \norder='").append(getOrder()).append('\'');
        sb.append(", \nidentifierRTS='").append(getIdentifierRTS()).append('\'');
        sb.append(", \noperationDate='").append(getOperationDate()).append('\'');
        sb.append(", \nfactura='").append(getInvoice()).append('\'');
        sb.append(", \nimporteDivisa='").append(getImporteDivisa()).append('\'');
        sb.append(", \nMonedaDivisa='").append(getMonedaDivisa()).append('\'');
        sb.append(", \ntasaCambio='").append(getTasaDivisa()).append('\'');
        sb.append(", \nrateApplied='").append(getRateApplied()).append('\'');
        sb.append(", \nstate='").append(getState()).append('\'');
        sb.append(", \nresult='").append(getResult()).append('\'');
        sb.append(", \nresponseCode='").append(getResponseCode()).append('\'');
        sb.append(", \nautorizationNumber='").append(getAutorizationNumber()).append('\'');
        sb.append(", \nreciboSoloCliente=").append(getReciboSoloCliente());
        sb.append(", \nisTaxfree=").append(isTaxfree());
        sb.append(", \nisContactless=").append(isContactlessOperation());
        sb.append(", \ntokenRecurrente='").append(getTokenRecurrente()).append('\'');
        sb.append(", \ntid='").append(getTid()).append('\'');
        sb.append(", \ncardType='").append(getCardType()).append('\'');
        sb.append(", \ncardCountry='").append(getCardCountry()).append('\'');
        sb.append(", \ninvoice='").append(getInvoice()).append('\'');
        sb.append(", \ncardHolder='").append(getCardHolder()).append('\'');
        sb.append(", \nemvOperation=").append(getEMVData());
        sb.append(", \nresVerification='").append(getResVerification()).append('\'');
        sb.append(", \ncontTrans='").append(getContTrans()).append('\'');
        sb.append(", \nsecTarjeta='").append(getSecTarjeta()).append('\'');
        sb.append(", \nidApp='").append(getIdApp()).append('\'');
        sb.append(", \nlabelApp='").append(getLabelApp()).append('\'');
        sb.append(",\n pinAuthenticated=").append(isPinAuthenticated());
        sb.append(", \narc='").append(getArc()).append('\'');
        sb.append(", \nisAlipay='").append(isAlipayOperation()).append('\'');
        sb.append(", \nesDCC='").append(isDCC()).append('\'');
        sb.append(", \ndccSelectionData=").append(getDccSelectionData());

        sb.append("\n......................................");
        // Safe to unbox because isPinAuthenticated never returns null.
        if (isPinAuthenticated()) {
            sb.append(",\n pinAuthenticatedLiteral=").append(getPinAuthenticatedLiteral());
        }

        // Remaining literals are printed one per line. An empty list prints nothing between the
        // separators.
        if (!this.getRestLiterals().isEmpty()) {
            for (int x = 0; x < this.getRestLiterals().size(); x++) {
                sb.append("\n");
                sb.append(", restLiterals=").append(this.getRestLiterals().get(x));
            }

        }

        sb.append("\n......................................");

        // Alipay fields are printed only when they are non-empty.
        if (getResponseCodeAlipay() != null && getResponseCodeAlipay().length() > 0) {
            sb.append("responseCodeAlipay=").append(getResponseCodeAlipay()).append('\'');
        }

        if (getResponseDescriptionAlipay() != null && getResponseDescriptionAlipay().length() > 0) {
            sb.append("responseDescriptionAlipay=").append(getResponseDescriptionAlipay()).append('\'');
        }

        sb.append("\nmodoCaptura=").append(getModoCaptura()).append('\'');
        sb.append("\npanToken=").append(getPanToken()).append('\'');
        sb.append("\nformaResolucion=").append(getFormaResolucion()).append('\'');
        sb.append("\ncodActuacion=").append(getCodActuacion()).append('\'');
        sb.append("\ncentroAutorizador=").append(getCentroAutorizador()).append('\'');
        sb.append("\nidFuc=").append(getIdFuc()).append('\'');
        sb.append("\nCRA=").append(getCRA()).append('\'');
        sb.append("\nfallback=").append(isFallback()).append('\'');
        sb.append("\ntipoTecnologia=").append(getTipoTecnologia()).append('\'');
        sb.append("\nreferenciaOperacion=").append(getReferenciaOperacion()).append('\'');
        // Arrays.toString prints "null" when there is no security data.
        sb.append("\ndatosSeguridad=").append(Arrays.toString(getDatosSeguridad())).append('\'');
        sb.append("\ndatosPinpad=").append(getDatosPinpad()).append('\'');
        sb.append("\ntipoAutenticacion=").append(getTipoAutenticacion()).append('\'');
        sb.append("\nmarcaTarjetaContactless=").append(getMarcaTarjetaContactless()).append('\'');
        sb.append("\ntarjetaPrivada=").append(isTarjetaPrivada()).append('\'');
        sb.append("\npista1=").append(getPista1()).append('\'');
        sb.append("\npista2=").append(getPista2()).append('\'');
        sb.append("\ntipoTarjetaPrivada=").append(getTipoTarjetaPrivada()).append('\'');
        sb.append("\nfirmaPinpadRealizada=").append(isFirmaPinpadRealizada()).append('\'');
        sb.append("\npinpadPermiteFirma=").append(permiteFirmaPinpad()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * setIdentifierRTS.
     *
     * @param identifierRTS the RTS identifier
     */
    void setIdentifierRTS(String identifierRTS) {
        this.identifierRTS = identifierRTS;
    }

    /**
     * setCard.
     *
     * @param card the masked card
     */
    void setCard(String card) {
        this.card = card;
    }

    /**
     * setCardClient.
     *
     * @param cardClient the masked client card
     */
    void setCardClient(String cardClient) {
        this.cardClient = cardClient;
    }

    /**
     * describeContents.
     *
     * @return 0
     */
    @Override
    public int describeContents() {

        // No file descriptors are written, so no content flags are reported.
        return 0;
    }



    /**
     * Writes the object's data into a parcel.
     *
     * @param dest  Parcel object
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of readFromParcel. Keep both lists in the same order and with the same types
        // (string, int, list, parcelable, serializable) for each position.
        dest.writeString(this.getType());
        dest.writeString(this.getCard());
        dest.writeString(this.getCardClient());
        dest.writeString(this.getExpiration());
        dest.writeString(this.getAmount());
        dest.writeInt(this.getCurrency());
        dest.writeString(this.getTerminal());
        dest.writeString(this.getOrder());
        dest.writeString(this.getIdentifierRTS());
        dest.writeString(this.getOperationDate());
        dest.writeString(this.getRateApplied());
        dest.writeString(this.getState());
        dest.writeString(this.getResult());
        dest.writeString(this.getResponseCode());
        dest.writeString(this.getAutorizationNumber());

        dest.writeString(this.getCardType());
        dest.writeString(this.getCardCountry());
        dest.writeString(this.getInvoice());
        dest.writeString(this.getImporteDivisa());
        dest.writeString(this.getMonedaDivisa());
        dest.writeString(this.getCardHolder());
        // Nullable Booleans are written as text through formatBoolean so that null can be
        // restored. Primitive booleans further down use 1/0 ints instead.
        dest.writeString(this.formatBoolean(this.isEmvOperation()));
        dest.writeString(this.getResVerification());
        dest.writeString(this.getContTrans());
        dest.writeString(this.getSecTarjeta());
        dest.writeString(this.getIdApp());
        dest.writeString(this.getLabelApp());
        dest.writeString(this.formatBoolean(this.isPinAuthenticated()));
        dest.writeString(this.formatBoolean(this.isContactlessOperation()));
        // Written through the getter, so a null arc is stored as "00".
        dest.writeString(this.getArc());
        // writeParcelable accepts null and records it, so missing DCC data is read back as null.
        dest.writeParcelable(this.getDccSelectionData(), flags);
        dest.writeString(this.formatBoolean(this.getReciboSoloCliente()));
        dest.writeString(this.formatBoolean(this.isTaxfree()));
        dest.writeStringList(this.getLiterals());
        dest.writeString(this.getPinAuthenticatedLiteral());
        dest.writeStringList(this.getRestLiterals());
        dest.writeString(this.getTokenRecurrente());
        dest.writeString(this.getTid());
        dest.writeString(this.getCardBrand());
        dest.writeString(this.getPuntosCX());
        // The getter creates an empty premia object if none exists, so this call can modify the
        // instance being written.
        dest.writeSerializable(this.getPremiaResponse());
        dest.writeInt(this.modoCaptura);
        dest.writeString(this.panToken);
        dest.writeInt(this.formaResolucion);
        dest.writeString(this.codActuacion);
        dest.writeString(this.centroAutorizador);
        dest.writeString(this.idFuc);
        dest.writeString(this.cra);
        // Primitive booleans are written as 1 for true and 0 for false; the reader compares with
        // 1.
        dest.writeInt((this.fallback) ? 1 : 0);
        dest.writeInt(this.tipoTecnologia);
        dest.writeString(this.referenciaOperacion);
        if (datosSeguridad != null) {
            dest.writeByteArray(this.datosSeguridad);
        }
        dest.writeString(this.datosPinpad);
        dest.writeInt(this.tipoAutenticacion);
        dest.writeString(this.marcaTarjetaContactless);
        dest.writeInt(this.isDCC() ? 1 : 0);
        dest.writeString(this.getTasaDivisa());
        dest.writeInt(this.isFirmaPinpadRealizada() ? 1 : 0);
        dest.writeInt(this.permiteFirmaPinpad() ? 1 : 0);
    }

    /**
     * setExpiration.
     *
     * @param expiration the expiration date
     */
    void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Counts as authenticated when the text is "true" in any case or contains "FIRMA NO" in any
     * case; anything else gives false. The text must be non-null.
     */
    void setPinAuthenticated(String pinAuthenticated) {
        this.pinAuthenticated = pinAuthenticated.equalsIgnoreCase("true") || pinAuthenticated.toUpperCase().contains("FIRMA NO");

    }

    /**
     * setAutorizationNumber.
     *
     * @param autorizationNumber the authorization number
     */
    void setAutorizationNumber(String autorizationNumber) {
        this.autorizationNumber = autorizationNumber;
    }



}
