/*
 * Wraps the reply to a refund request. When it is built from a response string, it parses the XML
 * at once, filling the refund fields and setting the status and error message kept by the base
 * response class. A root whose only child is an Error element gives a status and message from its
 * code. A root whose only child is comunicacionContable, holding a single resultadoComunicacion,
 * gives the field values. Any other shape is only logged, and parse exceptions set status 1021. As
 * a Parcelable, it writes the base class data first and then twelve string fields in a fixed
 * order, which the Parcel constructor reads back in the same order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que encapsula la respuesta de una devolución.
 */
public class RedCLSRefundResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Uses the runtime class name, so log lines from a subclass carry the subclass name; toString
     * prints it too.
     */
    protected String TAG = getClass().getName();

    // Elementos comunes
    protected String amount = null;
    /**
     * Each field holds the raw text of the matching element inside resultadoComunicacion, or null
     * when that element was absent. The exception is state, which may be replaced by a Spanish
     * description during parsing.
     */
    protected String currency = null;
    protected String merchant = null;
    protected String terminal = null;
    protected String order = null;
    protected String invoice = null;
    protected String identifierRTS = null;
    protected String cardType = null;
    protected String card = null;
    protected String baseOrder = null;
    protected String operationDate = null;
    protected String state = null;
    protected String result = null;
    protected String alipayTransId = null;
    protected String partnerTransId = null;
    /**
     * Has no initializer, but as an instance field it still starts as null, like the fields above.
     */
    protected String operacionAlipay;

    /**
     * Element names that the parser matches. Every comparison uses equalsIgnoreCase, so an element
     * named IMPORTE still matches AMOUNT.
     */
    protected static final String MAIN_NODE = "comunicacionContable";
    protected static final String SECOND_MAIN_NODE = "resultadoComunicacion";
    protected static final String ERROR_NODE = "Error";
    protected static final String ERROR_CODE = "codigo";
    /**
     * Inside an Error element, both ERROR_CODE and ERROR_CODE_NEW fill the same code variable.
     * Inside the payload, only ERROR_CODE_NEW is read, and it sets the status directly.
     */
    protected static final String ERROR_CODE_NEW = "codeNew";
    protected static final String ERROR_MSG = "mensaje";
    protected static final String AMOUNT = "importe";
    protected static final String CURRENCY = "moneda";
    protected static final String MERCHANT = "comercio";
    protected static final String TERMINAL = "terminal";
    protected static final String ORDER = "pedido";
    protected static final String INVOICE = "factura";
    protected static final String IDENTIFIER_RTS = "identificadorRTS";
    protected static final String CARD_TYPE = "marcaTarjeta";
    protected static final String BASE_ORDER = "pedidoBase";
    protected static final String OPERATION_DATE = "fechaOperacion";
    protected static final String STATE = "estado";
    protected static final String RESULT = "resultado";
    protected static final String CARD = "tarjeta";

    // Elementos extra para Alipay
    protected static final String ALIPAY_OPERATION = "operacionAlipay";
    /**
     * The Alipay elements are read from the same resultadoComunicacion block as the common ones,
     * in the same loop.
     */
    protected static final String ALIPAY_PARTNER_TRANS_ID = "partnerTransId";
    protected static final String ALIPAY_TRANS_ID = "alipayTransId";

    /**
     * Constructor by default.
     */
    protected RedCLSRefundResponse(){
        // Do nothing
    }

    /**
     * Constructor
     *
     * @param response
     */
    protected RedCLSRefundResponse(String response) {
        // The base class stores the raw string, which parseResponse reads back through
        // getResponse, so super must run before parsing.
        super(response);
        parseResponse();
    }

    /**
     * Constructor with parameters.
     *
     * @param e
     */
    protected RedCLSRefundResponse(RedCLSProcesoErroneoException e) {
        // No parsing happens on this path, so every field declared in this class stays null.
        super(e);
    }

    /**
     * Constructor with parameters.
     *
     * @param in
     */
    protected RedCLSRefundResponse(Parcel in) {
        // super(in) consumes the base class part of the parcel before readFromParcel reads this
        // class's strings, mirroring the order writeToParcel uses.
        super(in);
        readFromParcel(in);
    }

    /**
     * Parse response data.
     */
    private void parseResponse() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            // Reject DOCTYPE declarations to avoid external entity resolution
            try {
                // If the parser does not support this feature, the exception is swallowed and
                // parsing goes on with the factory's default settings.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }

            final DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes encodes the stored string with the platform's default charset before it is
            // handed to the parser.
            final Document doc = db.parse(new ByteArrayInputStream(getResponse().getBytes()));
            final Element root = doc.getDocumentElement();

            // getChildNodes counts every child, including whitespace text nodes, so the
            // single-child checks below pass only when the expected element is the sole child.
            NodeList main_nodes = root.getChildNodes();

            // The else branch handles a root whose only child is comunicacionContable. Otherwise
            // the reply is checked for a lone Error element, and any other shape is just logged,
            // leaving the fields and status untouched.
            if (main_nodes.getLength() != 1 || !main_nodes.item(0).getNodeName().equalsIgnoreCase(MAIN_NODE)){

                if (main_nodes.getLength() == 1 && main_nodes.item(0).getNodeName().equalsIgnoreCase(ERROR_NODE)){

                    // Procesamos el resto de la información
                    NodeList errorNodes = main_nodes.item(0).getChildNodes();

                    // Declare vars
                    String code = "";
                    // code stays empty when neither code element is present. In that case none of
                    // the fixed codes match, "".contains("TPV") is false, and Integer.parseInt("")
                    // throws, which ends in the outer catch with status 1021.
                    String msg = "";

                    // Strip the data
                    for (int pos = 0; pos < errorNodes.getLength(); pos ++) {

                        // Get the item
                        Node errorInfoNode = errorNodes.item(pos);

                        // Either code element name fills code. If both appear, the one later in
                        // document order overwrites the earlier one.
                        if (errorInfoNode.getNodeName().equalsIgnoreCase(ERROR_CODE_NEW) ||
                                errorInfoNode.getNodeName().equalsIgnoreCase(ERROR_CODE)) {

                            code = RedCLSXmlParser.secureGetNodeValue(errorInfoNode);

                        } else if (errorInfoNode.getNodeName().equalsIgnoreCase(ERROR_MSG)) {

                            msg = RedCLSXmlParser.secureGetNodeValue(errorInfoNode);

                        }
                    }
                    // The exact codes are tested before the broader TPV substring check. For
                    // example, SOAP-TPVPC0002 contains TPV but matches its own branch first and
                    // gets 33, not 1021. Any other code is parsed as a number: "190" becomes
                    // status 190, while a non-numeric code without TPV throws
                    // NumberFormatException, which the outer catch turns into 1021.
                    if("PAY022".equals(code)){
                        setStatus(521);
                    }else if("SOAP-TPVPC0002".equals(code)){
                        setStatus(33);
                    }else if(Objects.requireNonNull(code).equals("SIS0057")){
                        // El importe a devolver supera el permitido
                        setStatus(328);
                        setMsgKO("El importe a devolver supera el permitido");
                    }else if(code.contains("TPV")){
                        // Códigos de incidencia del TPV
                        setStatus(1021);
                    }else{
                        // Actualizamos el estado del servicio
                        setStatus(Integer.parseInt(code));
                    }
                    // Actualizamos el mensaje de error
                    setMsgKO(code + " : " + msg);
                }
                else {
                    Log.e(TAG, "Unexpected structure in XML - No encountered:" + MAIN_NODE);
                }

            } else {
                // The payload must again be a single child, this time resultadoComunicacion, whose
                // children are then matched one by one by name.
                NodeList payload_nodes = main_nodes.item(0).getChildNodes();

                if (payload_nodes.getLength() != 1 || !payload_nodes.item(0).getNodeName().equalsIgnoreCase(SECOND_MAIN_NODE)){

                    Log.e(TAG, "Unexpected structure in XML - No encountered:" + SECOND_MAIN_NODE);

                } else {

                    // Children that match no known name, such as text nodes, comments or unknown
                    // elements, fall through every branch and are ignored, and a repeated element
                    // overwrites the earlier value. A non-numeric codeNew throws out of the loop
                    // into the outer catch, so elements after it are not read.
                    NodeList nodes = payload_nodes.item(0).getChildNodes();

                    // Parse every result node
                    for (int pos = 0; pos < nodes.getLength(); pos++) {

                        // Get the item
                        Node itemNode = nodes.item(pos);

                        // Over the list
                        if (itemNode.getNodeName().equalsIgnoreCase(AMOUNT)){

                            // Set the amount
                            setAmount(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        } else if (itemNode.getNodeName().equalsIgnoreCase(CURRENCY)){

                            // Set the currency
                            setCurrency(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        } else if (itemNode.getNodeName().equalsIgnoreCase(MERCHANT)){

                            // Set the merchant
                            setMerchant(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        } else if (itemNode.getNodeName().equalsIgnoreCase(TERMINAL)){

                            // Set the terminal
                            setTerminal(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        } else if (itemNode.getNodeName().equalsIgnoreCase(CARD)){

                            // Set the card
                            setCard(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        } else if (itemNode.getNodeName().equalsIgnoreCase(ORDER)){

                            // Set the order
                            setOrder(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(INVOICE)){

                            // Set the invoice
                            setInvoice(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(IDENTIFIER_RTS)){

                            // Set the RTS identifier
                            setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(CARD_TYPE)){

                            // Set the card type
                            setCardType(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(BASE_ORDER)){

                            // Set the base order
                            setBaseOrder(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(OPERATION_DATE)){

                            // Set the operation date
                            setOperationDate(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(ERROR_CODE_NEW)){

                            // Set the status code
                            setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(itemNode)));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(STATE)){

                            // Process the state
                            setState(RedCLSXmlParser.secureGetNodeValue(itemNode));

                            // Read the state code
                            String brief = RedCLSXmlParser.secureGetNodeValue(itemNode);

                            // Set the state
                            String newState = null;

                            if (brief.equals("P")){
                                newState = "En proceso";
                            } else if (brief.equals("F")){
                                newState = "Finalizada";
                            } else if (brief.equals("S")){
                                newState = "Solicitada";
                            } else if (brief.equals("W")){
                                newState = "Estado temporal";
                            }

                            // Informational status
                            if (newState != null){

                                // New status
                                state = newState;

                            } else {

                                // Error states
                                if (brief.equals("T")){

                                    // Each of the three error letters sets its own state text,
                                    // status 1005 and an error message, unlike the informational
                                    // letters, which change only state.
                                    state = "Sin respuesta";

                                    // Set status
                                    setStatus(1005);

                                    // Set msg
                                    setMsgKO("Imposible realizar la devoluci\u00f3n, el servicio est\u00e1 inoperativo en este momento, int\u00e9ntelo de nuevo m\u00e1s tarde");

                                } else if (brief.equals("E")) {

                                    state = "Operaciones con error de formato";
                                    setStatus(1005);
                                    setMsgKO("Operaciones con error de formato");

                                } else if (brief.equals("I")) {

                                    state = "Incidencia especial";
                                    setStatus(1005);
                                    setMsgKO("Incidencia especial");

                                }
                            }
                        }else if (itemNode.getNodeName().equalsIgnoreCase(RESULT)){

                            // Set the result
                            setResult(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(ALIPAY_OPERATION)){

                            // Set the Alipay operation
                            setAlipayOperation(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(ALIPAY_PARTNER_TRANS_ID)){

                            // Set the Alipay partner transaction id
                            setAlipayPartnerTransId(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }else if (itemNode.getNodeName().equalsIgnoreCase(ALIPAY_TRANS_ID)){

                            // Set the Alipay transaction id
                            setAlipayPTransId(RedCLSXmlParser.secureGetNodeValue(itemNode));

                        }
                    }
                }
            }

        } catch (Exception ex){
            // Any exception from configuring, parsing or reading values ends up here, including a
            // NumberFormatException from a status code. It is logged and the status becomes 1021,
            // while fields set before the failure keep their values.
            Log.e(TAG, "Exception in parse response: " + ex.getLocalizedMessage());
            setStatus(1021);
        }
    }

    /**
     * Función para obtener los datos recibidos del Parcel
     */
    private void readFromParcel(Parcel in) {

        // Reads the strings in exactly the order writeToParcel writes them, so adding a field
        // means changing both methods at the same position. card and the three Alipay fields are
        // not in this sequence, so after unparceling they are null.
        amount = in.readString();
        currency = in.readString();
        merchant = in.readString();
        terminal = in.readString();
        order = in.readString();
        invoice = in.readString();
        identifierRTS = in.readString();
        cardType = in.readString();
        baseOrder = in.readString();
        operationDate = in.readString();
        state = in.readString();
        result = in.readString();
    }

    /**
     * The getters return the stored text as parsed, or null when the element was missing, the
     * response came from an exception, or the field is not carried through a parcel.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getOrder() {
        return order;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getIdentifierRTS() {
        return identifierRTS;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCard() {
        return card;
    }

    public String getBaseOrder() {
        return baseOrder;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public String getState() {
        return state;
    }

    public String getResult() {
        return result;
    }

    /**
     * The setters are not public, so outside code can change the values only from this package or
     * a subclass; setCard is private.
     */
    protected void setAmount(String amount) {
        this.amount = amount;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    protected void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    protected void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    private void setCard(String card) {
        this.card = card;
    }

    protected void setOrder(String order) {
        this.order = order;
    }

    protected void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    protected void setIdentifierRTS(String identifierRTS) {
        this.identifierRTS = identifierRTS;
    }

    protected void setCardType(String cardType) {
        this.cardType = cardType;
    }

    protected void setBaseOrder(String baseOrder) {
        this.baseOrder = baseOrder;
    }

    protected void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    protected void setState(String state) {
        this.state = state;
    }

    protected void setResult(String result) {
        this.result = result;
    }

    protected void setAlipayOperation(String operacionAlipay) {
        this.operacionAlipay = operacionAlipay;
    }

    /**
     * Stores alipayTransId, filled from the alipayTransId element during parsing.
     */
    protected void setAlipayPTransId(String alipayTransId) {
        this.alipayTransId = alipayTransId;
    }

    protected void setAlipayPartnerTransId(String partnerTransId) {
        this.partnerTransId = partnerTransId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Clase estática CREATOR necesaria para que funcione correctamente la implementación de
     * la clase Parcelable en la clase RedCLSRefundResponse.
     */
    public static final Creator<RedCLSRefundResponse> CREATOR = new Creator<RedCLSRefundResponse>() {

        // The two overrides below delegate to these helpers. Android calls createFromParcel and
        // newArray when it rebuilds objects from a parcel.
        public RedCLSRefundResponse readRefundResponse(Parcel in) {
            return new RedCLSRefundResponse(in);
        }

        public RedCLSRefundResponse[] newRefundResponseArray(int size) {
            return new RedCLSRefundResponse[size];
        }

        @Override
        public RedCLSRefundResponse createFromParcel(Parcel in) {
            return readRefundResponse(in);
        }

        @Override
        public RedCLSRefundResponse[] newArray(int size) {
            return newRefundResponseArray(size);
        }
    };

    @Override
    public String toString() {
        // Status and message come from the base class getters. card and the Alipay values are
        // printed here even though writeToParcel does not carry them.
        return "RedCLSRefundResponse{" +
                "TAG='" + TAG + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", merchant='" + merchant + '\'' +
                ", terminal='" + terminal + '\'' +
                ", order='" + order + '\'' +
                ", invoice='" + invoice + '\'' +
                ", identifierRTS='" + identifierRTS + '\'' +
                ", cardType='" + cardType + '\'' +
                ", baseOrder='" + baseOrder + '\'' +
                ", operationDate='" + operationDate + '\'' +
                ", state='" + state + '\'' +
                ", result='" + result + '\'' +
                ", operacionAlipay='" + operacionAlipay + '\'' +
                ", alipayTransId='" + alipayTransId + '\'' +
                ", partnerTransId='" + partnerTransId + '\'' +
                ", card='" + card + '\'' +
                ", status='" + getStatus() + '\'' +
                ", msgKO='" + getMsgKO() + '\'' +
                '}';
    }

    /**
     * After the base class data, the twelve strings follow in the order readFromParcel expects. A
     * null field is written as null and read back as null by readString, so absent elements
     * survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write super class object
        super.writeToParcel(dest, flags);

        // Include the info
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(merchant);
        dest.writeString(terminal);
        dest.writeString(order);
        dest.writeString(invoice);
        dest.writeString(identifierRTS);
        dest.writeString(cardType);
        dest.writeString(baseOrder);
        dest.writeString(operationDate);
        dest.writeString(state);
        dest.writeString(result);
    }
}
