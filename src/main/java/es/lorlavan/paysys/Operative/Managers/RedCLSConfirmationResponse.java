/*
 * Parses the XML reply to a confirmation request into amount, order, state and related string
 * fields, and carries those fields across Android Parcels. The string constructor hands the raw
 * reply to the superclass and then runs parseResponse. parseResponse walks down two single-child
 * wrapper elements to the data nodes, or on an Error node passes control to parseErrorNode, which
 * sets a status code and a failure message. The setters and getters work on fields that are not
 * declared in this class. writeToParcel and the Parcel constructor, reached through CREATOR, must
 * keep the same field order after the superclass's own part.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class extends RedCLSRefundResponse in order to include the specific data for confirmation
 */
public class RedCLSConfirmationResponse extends RedCLSRefundResponse {

    /**
     * Parsing happens during construction. If the XML cannot be read or has an unexpected shape,
     * the problem is only logged, so the object is still built and any unparsed fields keep their
     * earlier values.
     */
    RedCLSConfirmationResponse(String aResponse) {
        super(aResponse);
        parseResponse();
    }

    /**
     * The superclass consumes its part of the Parcel first, so when readFields runs the read
     * position is already at this class's twelve strings.
     */
    private RedCLSConfirmationResponse(Parcel in) {
        super(in);
        readFields(in);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two places shifts every later value into the wrong
     * field.
     */
    private void readFields(Parcel in) {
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
     * Reads the codeNew or codigo child and the mensaje child of the first node in the list, turns
     * the code into a status and stores the failure text. If both codeNew and codigo appear, the
     * one that comes last wins.
     */
    private void parseErrorNode(NodeList nodeList) {
        NodeList nodeListError = nodeList.item(0).getChildNodes();
        String codeTmp = "";
        String msgTmp = "";
        for (int index = 0; index < nodeListError.getLength(); index++) {
            Node node = nodeListError.item(index);
            if (node.getNodeName().equalsIgnoreCase("codeNew") || node.getNodeName().equalsIgnoreCase("codigo")) {
                codeTmp = RedCLSXmlParser.secureGetNodeValue(node);

            } else if (node.getNodeName().equalsIgnoreCase("mensaje")) {
                msgTmp = RedCLSXmlParser.secureGetNodeValue(node);
            }
        }
        // Known codes map to fixed statuses. Any other code is parsed as a number, so 0190 becomes
        // status 190. A non-numeric code such as XYZ falls back to 1021, and so does an empty
        // code, which is what remains when no code node exists.
        if("PAY022".equals(codeTmp))
            setStatus(521);
        else if("SOAP-TPVPC0002".equals(codeTmp))
            setStatus(33);
        else if (Objects.requireNonNull(codeTmp).equals("SIS0057")) {
            setStatus(328);
            setMsgKO("El importe a devolver supera el permitido");
        }
        else {
            try {
                setStatus(Integer.parseInt(codeTmp));
            } catch (NumberFormatException e) {
                setStatus(1021);
            }
        }
        // This runs after every branch, so the stored failure text always ends up as code, space,
        // colon, space, message; for example PAY022 with message x gives PAY022 : x.
        setMsgKO(codeTmp + " : " + msgTmp);
    }

    private void parseResponse() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Do not resolve DTDs or external entities in the response.
        try {
            // A parser that lacks this feature throws ParserConfigurationException. The exception
            // is ignored so that parsing still goes ahead with entity expansion turned off.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        Document docXML;
        NodeList nodeList;
        try {

            // Converts the reply with the platform default charset. Any parse failure jumps to the
            // catch block below and leaves the fields unset.
            docXML = factory.newDocumentBuilder().parse(new ByteArrayInputStream(getResponse().getBytes()));
            Element element = docXML.getDocumentElement();
            // Each wrapper level must have exactly one child node. DOM counts whitespace text
            // between tags as child nodes, so a reply indented with line breaks has more than one
            // child and is rejected with a log line.
            nodeList = element.getChildNodes();
            // Check the integrity of XML.
            if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("comunicacionContable")) {
                // Descends into comunicacionContable. If the single top-level child is Error, it
                // goes to parseErrorNode instead; any other shape is logged and parsing stops.
                nodeList = nodeList.item(0).getChildNodes();
            } else if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("Error")) {
                parseErrorNode(nodeList);
                return;
            } else {
                Log.e(TAG, "Unexpected structure in XML - No encountered:comunicacionContable");
                return;
            }

            // The same single-child rule applies one level down, so the only accepted path is
            // root, then comunicacionContable, then resultadoComunicacion, then the data nodes.
            if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("resultadoComunicacion")) {
                nodeList = nodeList.item(0).getChildNodes();
            } else if (nodeList.getLength() == 1 && nodeList.item(0).getNodeName().equalsIgnoreCase("Error")) {
                parseErrorNode(nodeList);
                return;
            } else {
                Log.e(TAG, "Unexpected structure in XML - No encountered:resultadoComunicacion");
                return;
            }
            // Get the information.
            for (int index = 0; index < nodeList.getLength(); index++) {
                // Each known child name is matched case-insensitively and its text is stored.
                // Unknown names are ignored, and a name that repeats keeps its last value.
                Node node = nodeList.item(index);
                if (node.getNodeName().equalsIgnoreCase("importe")) {
                    setAmount(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("moneda")) {
                    setCurrency(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("comercio")) {
                    setMerchant(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("terminal")) {
                    setTerminal(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("pedido")) {
                    setOrder(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("factura")) {
                    setInvoice(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("identificadorRTS")) {
                    setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("marcaTarjeta")) {
                    setCardType(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("pedidoBase")) {
                    setBaseOrder(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("fechaOperacion")) {
                    setOperationDate(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("codeNew")) {
                    // A missing or non-numeric codeNew value throws here. The outer catch logs it,
                    // and every data node after this one is left unread.
                    setStatus(Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(node))));
                } else if (node.getNodeName().equalsIgnoreCase("estado")) {
                    setState(RedCLSXmlParser.secureGetNodeValue(node));

                    switch (Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(node))) {
                        case "W":
                            state = "Estado temporal";
                            break;
                        case "F":
                            state = "Finalizada";
                            break;
                        case "P":
                            state = "En proceso";
                            break;
                        case "S":
                            state = "Solicitada";
                            break;
                        case "T":
                            state = "Sin respuesta";
                            setStatus(1005);
                            setMsgKO("Imposible realizar la devolución, el servicio está inoperativo en este momento, inténtelo de nuevo más tarde");
                            break;
                        case "E":
                            state = "Operaciones con error de formato";
                            setStatus(1005);
                            setMsgKO(state);
                            break;
                        case "I":
                            state = "Incidencia especial";
                            setStatus(1005);
                            setMsgKO(state);
                            break;
                    }

                } else if (node.getNodeName().equalsIgnoreCase("resultado")) {
                    setResult(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("operacionAlipay")) {
                    setAlipayOperation(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("partnerTransId")) {
                    setAlipayPartnerTransId(RedCLSXmlParser.secureGetNodeValue(node));
                } else if (node.getNodeName().equalsIgnoreCase("alipayTransId")) {
                    setAlipayPTransId(RedCLSXmlParser.secureGetNodeValue(node));
                }
            }

        } catch (Exception e) {
            // Catches parser, configuration and runtime failures alike, so parsing never throws
            // out of the constructor. Fields set before the failure keep their values.
            Log.e(TAG, "Exception in parse response: " + e.getLocalizedMessage());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * The getters return values as they were parsed or read from a Parcel. Any node missing from
     * the reply leaves its field unchanged.
     */
    @Override
    public String getAmount() {
        return amount;
    }

    @Override
    public String getBaseOrder() {
        return baseOrder;
    }

    @Override
    public String getCardType() {
        return cardType;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getIdentifierRTS() {
        return identifierRTS;
    }

    @Override
    public String getInvoice() {
        return invoice;
    }

    @Override
    public String getMerchant() {
        return merchant;
    }

    @Override
    public String getOperationDate() {
        return operationDate;
    }

    @Override
    public String getOrder() {
        return order;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getTerminal() {
        return terminal;
    }

    /**
     * parseResponse calls the three Alipay setters when it finds the matching nodes.
     */
    @Override
    protected void setAlipayOperation(String anAlipayOperation) {
        this.operacionAlipay = anAlipayOperation;
    }

    @Override
    protected void setAlipayPTransId(String anAlipayPTransId) {
        this.alipayTransId = anAlipayPTransId;
    }

    @Override
    protected void setAlipayPartnerTransId(String anAlipayPartnerTransId) {
        this.partnerTransId = anAlipayPartnerTransId;
    }

    @Override
    protected void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    protected void setBaseOrder(String baseOrder) {
        this.baseOrder = baseOrder;
    }

    @Override
    protected void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    protected void setIdentifierRTS(String indentifierRTS) {
        this.identifierRTS = indentifierRTS;
    }

    @Override
    protected void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    @Override
    protected void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    @Override
    protected void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    @Override
    protected void setOrder(String order) {
        this.order = order;
    }

    @Override
    protected void setResult(String result) {
        this.result = result;
    }

    /**
     * parseResponse calls this with the raw code and then assigns the field directly, so the final
     * value comes from its switch.
     */
    @Override
    protected void setState(String state) {
        this.state = state;
    }

    @Override
    protected void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, followed by twelve strings in the order readFields
        // expects.
        super.writeToParcel(dest, flags);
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

    /**
     * Android looks up this static CREATOR field to rebuild the type from a Parcel.
     * createFromParcel goes through the private Parcel constructor.
     */
    public static final Parcelable.Creator<RedCLSConfirmationResponse> CREATOR = new Parcelable.Creator<RedCLSConfirmationResponse>() {

        @Override
        public RedCLSConfirmationResponse createFromParcel(Parcel in) {
            return new RedCLSConfirmationResponse(in);
        }

        @Override
        public RedCLSConfirmationResponse[] newArray(int size) {
            // Parcel uses this to allocate typed arrays, whose entries start as null.
            return new RedCLSConfirmationResponse[size];
        }
    };
}
