/*
 * Turns an XML reply to a date query into a list of transaction records plus paging and signing
 * fields, and carries that result between Android components as a Parcelable. The String
 * constructor stores the raw reply in the superclass and then parses it back through
 * getResponse(). The exception constructor skips parsing, so every field keeps its -1 or null
 * default. Parsing fills transactionDataList first, then reads either a resultadoConsulta summary
 * or an Error block whose code becomes a status and a message. writeToParcel and readFromParcel
 * must keep the same field order, after the superclass data.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSDateQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Log tag for parse failures; it is the runtime class name, so a subclass logs under its own
     * name.
     */
    private final String tag = getClass().getName();
    /**
     * Stays null until a parse or a Parcel read sets it.
     */
    private List<RedCLSTransactionData> transactionDataList = null;
    /**
     * -1 means no count was parsed; page and totalPages below use the same default.
     */
    private int numTransactions = -1;
    private int page = -1;
    private int totalPages = -1;
    private String merchant = null;
    private String timeStamp = null;
    private String signature = null;

    //XML Name Tags
    protected static final String TYPE = "tipoOper";
    /**
     * These element names, with TYPE above, are matched without regard to case against each child
     * of an operacion element.
     */
    protected static final String CARD = "tarjeta";
    protected static final String CARD_BRAND = "marcaTarjeta";
    protected static final String EXPIRATION = "caducidad";
    protected static final String AMOUNT = "importe";
    protected static final String CURRENCY = "moneda";
    protected static final String FACTURA = "factura";
    protected static final String TERMINAL = "terminal";
    protected static final String ORDER = "pedido";
    protected static final String IDENTIFIER_RTS = "identificadorRTS";
    protected static final String OPERATION_DATE = "fechaOperacion";
    protected static final String RATE_APPLIED = "tipoTasaAplicada";
    protected static final String IMPORTE_DIVISA = "importeDivisa";
    protected static final String TASA_DIVISA = "tasaDivisa";
    protected static final String COD_MONEDA = "codMoneda";
    protected static final String STATE = "estado";
    protected static final String RESULT = "resultado";
    protected static final String RESPONSE_CODE = "codigoRespuesta";
    protected static final String AUTORIZATION_NUM = "numAutorizacion";
    protected static final String ARC = "ARC";
    protected static final String LOCATION = "Geoposicionamiento";



    /**
     * Parsing must follow super(response), because parseXmlResponse reads the text back through
     * getResponse().
     */
    protected RedCLSDateQueryResponse(String response){
        super(response);
        parseXmlResponse();
    }

    /**
     * Builds an error result without parsing, so the list stays null and the numbers stay at -1.
     */
    public RedCLSDateQueryResponse(RedCLSProcesoErroneoException exception){
        super(exception);
    }

    /**
     * Leaves every field at its default of -1 or null.
     */
    protected RedCLSDateQueryResponse(){
    }

    /**
     * Any exception here, including a number that fails to parse, is only logged: fields already
     * set stay set and later ones keep their defaults.
     */
    private void parseXmlResponse(){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        List<RedCLSTransactionData> transactions = new ArrayList<>();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            // getBytes() encodes with the platform default charset, so the bytes the parser sees
            // depend on that setting.
            Document doc = db.parse(new ByteArrayInputStream(getResponse().getBytes()));
            Element documentElement = doc.getDocumentElement();
            // getElementsByTagName finds operacion elements at any depth under the root, in
            // document order.
            NodeList operaciones = documentElement.getElementsByTagName("operacion");
            for (int i = 0; i < operaciones.getLength(); i++) {
                // Each operacion gets a new record, and a child whose name matches no tag leaves
                // that field of the record untouched.
                RedCLSTransactionData transactionData = new RedCLSTransactionData();
                Node operacion = operaciones.item(i);
                NodeList nodeList = operacion.getChildNodes();
                for (int j = 0; j < nodeList.getLength(); j++) {
                    Node node = nodeList.item(j);
                    String nodeName = node.getNodeName();
                    // Names are compared ignoring case, and only the first branch that matches
                    // runs.
                    if (nodeName.equalsIgnoreCase(TYPE))
                        transactionData.setType(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(CARD))
                        transactionData.setCard(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(EXPIRATION))
                        transactionData.setExpiration(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(AMOUNT))
                        transactionData.setAmount(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(CURRENCY))
                        transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(FACTURA))
                        transactionData.setInvoice(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(TERMINAL))
                        transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(ORDER))
                        transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(IDENTIFIER_RTS))
                        transactionData.setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(OPERATION_DATE))
                        transactionData.setOperationDate(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(RATE_APPLIED))
                        transactionData.setRateApplied(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(FACTURA))
                        transactionData.setInvoice(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(TASA_DIVISA))
                        transactionData.setTasaDivisa(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(IMPORTE_DIVISA)) {
                        // The element's text gives the foreign amount, and its codMoneda
                        // attribute, matched ignoring case, gives the currency; any other
                        // attribute is ignored.
                        transactionData.setImporteDivisa(RedCLSXmlParser.secureGetNodeValue(node));
                        NamedNodeMap nodeMap =node.getAttributes();
                        for (int i2= 0; i2<nodeMap.getLength(); i2++){
                            Node x = nodeMap.item(i2);
                            if (x.getNodeName().equalsIgnoreCase(COD_MONEDA))
                                transactionData.setMonedaDivisa(x.getNodeValue());
                        }
                    } else if (nodeName.equalsIgnoreCase(STATE))
                        transactionData.setState(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(RESULT))
                        transactionData.setResult(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(RESPONSE_CODE))
                        transactionData.setResponseCode(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(AUTORIZATION_NUM))
                        transactionData.setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(ARC))
                        transactionData.setArc(RedCLSXmlParser.secureGetNodeValue(node));
                    else if (nodeName.equalsIgnoreCase(CARD_BRAND))
                        transactionData.setCardBrand(RedCLSXmlParser.secureGetNodeValue(node));
                }
                // A record is added even when none of its children matched, so the list holds
                // exactly one entry per operacion element.
                transactions.add(transactionData);
            }
            //set transactionDataList
            setTransactionDataList(transactions);
            // The root's direct children decide whether a summary or an error block is read.
            NodeList documentContractNodeList = documentElement.getChildNodes();

            // DOM counts whitespace text and comments as child nodes, so this branch matches only
            // when the root holds nothing but a single resultadoConsulta element.
            if(documentContractNodeList.getLength()==1 && documentContractNodeList.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")){
                Node nodeResultadoConsulta = documentContractNodeList.item(0);
                NodeList nodeListResultadoConsulta = nodeResultadoConsulta.getChildNodes();

                // Children with other names are skipped, and a repeated name overwrites the
                // earlier value.
                for (int i=0; i < nodeListResultadoConsulta.getLength(); i++){
                    Node nodeResultado = nodeListResultadoConsulta.item(i);
                    if (nodeResultado.getNodeName().equalsIgnoreCase("numoperaciones")){
                        // setNumTransactions(String) calls Integer.parseInt, so a non-numeric
                        // count throws and parsing ends in the catch below.
                        setNumTransactions(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("numpagina")){
                        setPage(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("totalpaginas")){
                        // Unlike the count and the page, a non-numeric totalpaginas becomes 1
                        // instead of throwing.
                        setTotalPages(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("comercio")){
                        setMerchant(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("timestamp")){
                        setTimeStamp(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("firma")){
                        setSignature(RedCLSXmlParser.secureGetNodeValue(nodeResultado));
                    }
                }
            }else if (documentContractNodeList.getLength()==1 && documentContractNodeList.item(0).getNodeName().equalsIgnoreCase("Error")){
                Node nodeErrorPcTpvpc = documentContractNodeList.item(0);

                // Each part stays an empty string when its element is absent.
                String codeError ="";
                String messageError ="";
                String descriptionError ="";
                NodeList nodeListErrorPcTpvpc = nodeErrorPcTpvpc.getChildNodes();

                for (int i=0; i < nodeListErrorPcTpvpc.getLength(); i++){
                    Node nodeResultado = nodeListErrorPcTpvpc.item(i);
                    if (nodeResultado.getNodeName().equalsIgnoreCase("codigo")){
                        codeError = RedCLSXmlParser.secureGetNodeValue(nodeResultado);
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("mensaje")){
                        messageError = RedCLSXmlParser.secureGetNodeValue(nodeResultado);
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("descripcion")){
                        descriptionError = RedCLSXmlParser.secureGetNodeValue(nodeResultado);
                    }else if (nodeResultado.getNodeName().equalsIgnoreCase("codeNew")){
                        // A numeric codeNew gives a provisional status and anything else gives -1;
                        // the code mapping after the loop sets the final status in every case.
                        if(RedCLSiTPVPCUtils.isNumeric(RedCLSXmlParser.secureGetNodeValue(nodeResultado))){
                            setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(nodeResultado)));
                        }else{
                            setStatus(-1);
                        }
                    }
                }
                // PAY022 and SOAP-TPVPC0002 are compared with case, while TPV-PC0957 is compared
                // ignoring case.
                if("PAY022".equals(codeError)){
                    setStatus(521);
                }else if("SOAP-TPVPC0002".equals(codeError) || codeError.equalsIgnoreCase("TPV-PC0957")){
                    setStatus(33);
                }
                else{
                    // Any other code is looked up by name; a lookup result of 1008 is reported as
                    // 1021, and any other result is used as returned.
                    int resultErrorCode = RedCLSErrorCodes.getErrorCodeFromName(codeError);
                    if(resultErrorCode != 1008)
                        setStatus(resultErrorCode);
                    else
                        setStatus(1021);
                }
                // Joins the three parts with " : ", so codigo "A", mensaje "B" and no descripcion
                // give "A : B : ".
                setMsgKO(codeError+" : "+messageError+" : "+descriptionError);
            }
        }catch (Exception e) {
            // Only logs; status and msgKO are not changed on a parse failure.
            Log.e(tag, "Exception in parse response", e);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the typed list, three ints,
     * then three strings.
     */
    private void readFromParcel(Parcel source){
        // readTypedList fills an existing list, so an empty one is installed first.
        setTransactionDataList(new ArrayList<>());
        source.readTypedList(getTransactionDataList(), RedCLSTransactionData.CREATOR);
        setNumTransactions(source.readInt());
        setPage(source.readInt());
        setTotalPages(source.readInt());
        setMerchant(source.readString());
        setTimeStamp(source.readString());
        setSignature(source.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are part of the flattened data.
        return 0;
    }

    public String getMerchant() {
        return merchant;
    }
    protected void setMerchant(String merchant) {
        this.merchant = merchant;
    }
    public int getNumTransactions() {
        return numTransactions;
    }
    protected void setNumTransactions(String numTransactions) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric value.
        this.numTransactions = Integer.parseInt(numTransactions);
    }
    protected void setNumTransactions(int numTransactions) {
        this.numTransactions = numTransactions;
    }
    public int getPage() {
        return page;
    }
    protected void setPage(String page) {
        this.page = Integer.parseInt(page);
    }
    protected void setPage(int page) {
        this.page = page;
    }
    protected String getSignature() {
        return signature;
    }
    protected void setSignature(String signature) {
        this.signature = signature;
    }
    protected String getTimeStamp() {
        return timeStamp;
    }
    protected void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    public int getTotalPages() {
        return totalPages;
    }
    protected void setTotalPages(String totalPages) {
        // Any value that isNumeric rejects falls back to 1 page instead of throwing.
        this.totalPages = RedCLSiTPVPCUtils.isNumeric(totalPages) ? Integer.parseInt(totalPages) : 1;
    }
    protected void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
    public List<RedCLSTransactionData> getTransactionDataList() {
        return transactionDataList;
    }
    /**
     * Stores the reference it is given, without copying.
     */
    protected void setTransactionDataList(List<RedCLSTransactionData> transactionDataList) {
        this.transactionDataList = transactionDataList;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // A non-null msgKO marks an error result, so only the status and the message are printed.
        if(getMsgKO() != null){
            return "RedCLSDateQueryResponse{" +
                    ", status=" + getStatus() +
                    ", msgKO=" + getMsgKO() ;
        }else{
            // Each transaction is printed on its own line inside the transactionDataList part.
            for(RedCLSTransactionData data :transactionDataList){
                sb.append(data.toString() + "\n");
            }

            return "RedCLSDateQueryResponse{" +
                    ", numTransactions=" + numTransactions +
                    ", page=" + page +
                    ", totalPages=" + totalPages +
                    ", merchant='" + merchant + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", signature='" + signature + '\'' +
                    ", transactionDataList='" + sb.toString() + '\'' +
                    '}';
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, to match the Parcel constructor, which calls super(parcel)
        // before readFromParcel.
        super.writeToParcel(dest,flags);
        dest.writeTypedList(getTransactionDataList());
        dest.writeInt(getNumTransactions());
        dest.writeInt(getPage());
        dest.writeInt(getTotalPages());
        dest.writeString(getMerchant());
        dest.writeString(getTimeStamp());
        dest.writeString(getSignature());
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the XML is never parsed again.
     */
    public static final Parcelable.Creator<RedCLSDateQueryResponse> CREATOR = new Parcelable.Creator<RedCLSDateQueryResponse>() {
        public RedCLSDateQueryResponse createFromParcel(Parcel source) {
            return new RedCLSDateQueryResponse(source);
        }

        public RedCLSDateQueryResponse[] newArray(int size) {
            return new RedCLSDateQueryResponse[size];
        }
    };

    /**
     * Restores superclass state first, then this class's fields, in the order they were written.
     */
    protected RedCLSDateQueryResponse(Parcel parcel){
        super(parcel);
        readFromParcel(parcel);
    }
}
