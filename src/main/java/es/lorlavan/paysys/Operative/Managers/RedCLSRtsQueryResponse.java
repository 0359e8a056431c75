/*
 * Parses the XML reply to an RTS operations query into one RedCLSTransactionData plus paging,
 * merchant, timestamp and signature fields, and carries them through Android Parcels. The String
 * constructor stores the raw reply in the parent, then parseResponse reads it back through
 * getResponse. parseResponse fills a temporary transaction object from a single "operacion"
 * element, and reads the paging fields from a "resultadoConsulta" wrapper. Instead, an "Error"
 * wrapper is turned into a status and a KO message. Any other root layout, and any exception while
 * parsing, ends with status 1010 and a communication-error message. writeToParcel and
 * readFromParcel must keep one order after the parent's data: transaction data, three ints, then
 * merchant, timestamp and signature.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que representa la respuesta a una consulta de operaciones RTS.
 * 
 */
public class RedCLSRtsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Element names that parseResponse compares case-insensitively against each child of the
     * "operacion" element.
     */
    protected static final String TYPE = "tipoOper";
    protected static final String CARD = "tarjeta";
    protected static final String EXPIRATION = "caducidad";
    protected static final String AMOUNT = "importe";
    protected static final String CURRENCY = "moneda";
    protected static final String TERMINAL = "terminal";
    protected static final String ORDER = "pedido";
    protected static final String IMPORTE_DIVISA = "importeDivisa";
    protected static final String TASA_DIVISA = "tasaDivisa";
    protected static final String COD_MONEDA = "codMoneda";
    protected static final String RATE_APPLIED = "tipoTasaAplicada";
    protected static final String STATE = "estado";
    protected static final String RESULT = "resultado";
    protected static final String RESPONSE_CODE = "codigoRespuesta";
    protected static final String AUTORIZATION_NUM = "numAutorizacion";
    protected static final String ARC = "ARC";
    protected static final String IDENTIFIER_RTS = "identificadorRTS";
    protected static final String OPERATION_DATE = "fechaOperacion";
    protected static final String FACTURA = "factura";

    /**
     * Runtime class name, used only as the log tag.
     */
    private final String className = getClass().getName();

    private RedCLSTransactionData transactionData = null;
    /**
     * -1 means no reply has set the value yet; the three paging ints stay -1 when the reply has no
     * "resultadoConsulta" block or that block lacks the element.
     */
    private int numTransactions = -1;
    private int page = -1;
    private int totalPages = -1;
    private String merchant = null;
    private String timeStamp = null;
    private String signature = null;

    /** -------- CONSTRUCTORES PROTECTED ---------- **/
    protected RedCLSRtsQueryResponse() {
        super();
    }

    protected RedCLSRtsQueryResponse(RedCLSProcesoErroneoException exc) {
        super(exc);
    }

    /**
     * Order matters: super must store the raw reply before parseResponse reads it back through
     * getResponse.
     */
    protected RedCLSRtsQueryResponse(String response) {
        super(response);
        parseResponse();
    }

    /**
     * Constructor para construir la repuesta a partir del Parcelable
     *
     * @param in
     */
    protected RedCLSRtsQueryResponse(Parcel in) {
        // The parent reads its own fields first, so readFromParcel starts exactly where
        // writeToParcel began writing this class's fields.
        super(in);
        readFromParcel(in);
    }

    /**
     * Methodo donde parsear la respuesta
     */
    private void parseResponse() {
        // Recuperamos la respuesta y la parseamos
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            // The reply string is turned into bytes with the platform default charset before
            // parsing.
            Document doc = db.parse(new ByteArrayInputStream(this.getResponse().getBytes()));
            Element firma = doc.getDocumentElement();

            // getElementsByTagName searches every descendant of the root, not just its direct
            // children, so the operation is found even when nested inside the result wrapper.
            NodeList nl = firma.getElementsByTagName("operacion");
            RedCLSTransactionData tmpData = new RedCLSTransactionData();
            // Transaction data is stored only when exactly one operation element exists; with zero
            // or several, transactionData keeps its earlier value, which is null for a new object.
            if (nl.getLength() == 1) {// Operaciòn encontrada
                Node op = nl.item(0);
                // Child nodes include whitespace text nodes; their name "#text" matches none of
                // the branches below, so they are skipped.
                NodeList opParts = op.getChildNodes();
                for (int i = 0; i < opParts.getLength(); i++) {// Se recorren
                    // las partes
                    // de la
                    // operaciòn
                    // encontrada
                    Node part = opParts.item(i);
                    String partName = part.getNodeName();
                    // Each known child name feeds one setter; unknown names are ignored, and a
                    // repeated element overwrites the value set by the earlier one.
                    if (partName.equalsIgnoreCase(TYPE)) {
                        tmpData.setType(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(CARD)) {
                        tmpData.setCard(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(EXPIRATION)) {
                        tmpData.setExpiration(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(AMOUNT)) {
                        tmpData.setAmount(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(CURRENCY)) {
                        tmpData.setCurrency(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(TERMINAL)) {
                        tmpData.setTerminal(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(ORDER)) {
                        tmpData.setOrder(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(IDENTIFIER_RTS)) {
                        tmpData.setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(OPERATION_DATE)) {
                        tmpData.setOperationDate(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(FACTURA)) {
                        tmpData.setInvoice(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(TASA_DIVISA)) {
                        tmpData.setTasaDivisa(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(IMPORTE_DIVISA)) {
                        tmpData.setTasaDivisa(RedCLSXmlParser.secureGetNodeValue(part));
                        // The currency of the foreign-currency amount is read from its "codMoneda"
                        // attribute rather than from the element's text.
                        NamedNodeMap am = part.getAttributes();
                        for (int z = 0; z < am.getLength(); z++) {
                            Node an = am.item(z);
                            if (an.getNodeName().equalsIgnoreCase(COD_MONEDA)) {
                                tmpData.setMonedaDivisa(an.getNodeValue());
                            }
                        }

                    } else if (partName.equalsIgnoreCase(RATE_APPLIED)) {
                        tmpData.setRateApplied(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(STATE)) {
                        tmpData.setState(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(RESULT)) {
                        tmpData.setResult(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(RESPONSE_CODE)) {
                        tmpData.setResponseCode(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(AUTORIZATION_NUM)) {
                        tmpData.setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (partName.equalsIgnoreCase(ARC)) {
                        tmpData.setArc(RedCLSXmlParser.secureGetNodeValue(part));
                        // In error cases, we could receive this and, then, I could not recognize this as an
                        // error
                    } else if (op.getNodeName().equalsIgnoreCase("codeNew")) {
                        setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(op)));
                    }
                }
                // Stored only after every child has been visited, so a parse failure inside the
                // loop leaves the previous transaction data in place.
                this.setTransactionData(tmpData);
            }

            // From here only the root's direct children count, and the root must have exactly one
            // child node; whitespace text around that child counts as a node, so such a reply goes
            // to the unexpected-structure branch.
            nl = firma.getChildNodes();
            if (nl.getLength() == 1 && nl.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")) {
                nl = nl.item(0).getChildNodes();

                for (int i = 0; i < nl.getLength(); i++) {// Se
                    // recorren
                    // las
                    // partes
                    // del
                    // resultado
                    Node part = nl.item(i);
                    // The numeric fields go through the String setters, which call
                    // Integer.parseInt; a missing or non-numeric value throws, and the catch block
                    // sets status 1010 while keeping any fields already set.
                    if (part.getNodeName().equalsIgnoreCase("numoperaciones")) {
                        this.setNumTransactions(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (part.getNodeName().equalsIgnoreCase("numpagina")) {
                        this.setPage(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (part.getNodeName().equalsIgnoreCase("totalpaginas")) {
                        this.setTotalPages(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (part.getNodeName().equalsIgnoreCase("comercio")) {
                        // Merchant, timestamp and signature are stored as plain text with no
                        // conversion.
                        this.setMerchant(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (part.getNodeName().equalsIgnoreCase("timestamp")) {
                        this.setTimeStamp(RedCLSXmlParser.secureGetNodeValue(part));

                    } else if (part.getNodeName().equalsIgnoreCase("firma")) {
                        this.setSignature(RedCLSXmlParser.secureGetNodeValue(part));
                    }
                }
                // If we received a error code and we don't get the
                // operation
            } else if (nl.getLength() == 1 && nl.item(0).getNodeName().equalsIgnoreCase("Error")) {
                // Reads the error wrapper's "codigo", "mensaje" and "descripcion" children; any
                // that are missing stay as empty strings.
                nl = nl.item(0).getChildNodes();
                String codigo = "";
                String mensaje = "";
                String descripcion = "";
                for (int i = 0; i < nl.getLength(); i++) {
                    Node part = nl.item(i);
                    if (part.getNodeName().equalsIgnoreCase("codigo")) {
                        codigo = RedCLSXmlParser.secureGetNodeValue(part);
                    } else if (part.getNodeName().equalsIgnoreCase("mensaje")) {
                        mensaje = RedCLSXmlParser.secureGetNodeValue(part);
                    } else if (part.getNodeName().equalsIgnoreCase("descripcion")) {
                        descripcion = RedCLSXmlParser.secureGetNodeValue(part);
                    }
                }

                // Code "PAY022" gives status 521, "SOAP-TPVPC0002" gives 33, and every other code,
                // including an empty one, gives 1021.
                if ("PAY022".equals(codigo)) {
                    setStatus(521);
                } else if ("SOAP-TPVPC0002".equals(codigo)) {
                    setStatus(33);
                } else {
                    setStatus(1021);
                }
                // Example: codigo "X1", mensaje "m" and no descripcion yield the message "X1 : m :
                // ".
                String mensajeCompleto = codigo + " : " + mensaje + " : " + descripcion;
                this.setMsgKO(mensajeCompleto);

            } else {
                // Reached when the root has more or fewer than one child node, or its only child
                // is neither wrapper.
                Log.e(className, "Unexpected structure in XML");
                setStatus(1010);
                this.setMsgKO("Se ha producido un error en la comunicaci\u00f3n con el webservice");
            }
        } catch (Exception e) {
            // Parser setup, SAX and IO errors and NumberFormatException from the numeric setters
            // all end here alike; values set before the failure are not cleared.
            Log.e(className, "Exception in parse response");
            setStatus(1010);
            this.setMsgKO("Se ha producido un error en la comunicaci\u00f3n con el webservice");
        }
    }

    /**
     * Must read in exactly the order and types writeToParcel writes after the parent's fields, or
     * every later read is shifted.
     */
    private void readFromParcel(Parcel in) {
        // The class loader of RedCLSTransactionData lets readParcelable locate that class's
        // CREATOR.
        this.setTransactionData((RedCLSTransactionData) in.readParcelable(RedCLSTransactionData.class.getClassLoader()));
        this.setNumTransactions(in.readInt());
        this.setPage(in.readInt());
        this.setTotalPages(in.readInt());
        this.setMerchant(in.readString());
        this.setTimeStamp(in.readString());
        this.setSignature(in.readString());
    }

    /*--------- Métodos de interface parcelable -------------*/

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /** --------- GETTERS y SETTERS ----------------------------*/

    /**
     * @return the merchant
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * @return the numTransactions
     */
    public int getNumTransactions() {
        return numTransactions;
    }

    /**
     * @return the page
     */
    public int getPage() {
        return page;
    }

    /**
     * @return the signature
     */
    protected String getSignature() {
        return signature;
    }

    /**
     * @return the timeStamp
     */
    protected String getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return the totalPages
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Datos de la transaccion
     * 
     * @return Retorna los datos de la transaccion en forma de clase @RedCLSTransactionData
     */
    public RedCLSTransactionData getTransactionData() {
        return transactionData;
    }

    /**
     * @param merchant
     *            the merchant to set
     */
    protected void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
     * @param numTransactions
     *            the numTransactions to set
     */
    protected void setNumTransactions(int numTransactions) {
        this.numTransactions = numTransactions;
    }

    /**
     * Inserta un valor como numero de transacciones
     * 
     * @param numTransactions
     */
    protected void setNumTransactions(String numTransactions) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text; no
        // default value is applied.
        this.numTransactions = Integer.parseInt(numTransactions);
    }

    /**
     * @param page
     *            the page to set
     */
    protected void setPage(int page) {
        this.page = page;
    }

    /**
     * Set el valor como numero de pagina
     * 
     * @param page
     */
    protected void setPage(String page) {
        // Same conversion rule as setNumTransactions(String); a failure leaves the old page value.
        this.page = Integer.parseInt(page);
    }

    /**
     * @param signature
     *            the signature to set
     */
    protected void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * @param timeStamp
     *            the timeStamp to set
     */
    protected void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @param totalPages
     *            the totalPages to set
     */
    protected void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Set el valor como número total de páginas
     * 
     * @param totalPages
     */
    protected void setTotalPages(String totalPages) {
        // Same conversion rule as setNumTransactions(String); a failure leaves the old total.
        this.totalPages = Integer.parseInt(totalPages);
    }

    /**
     * Inserta informacion de transaccoion
     * 
     * @param transactionData
     *            DatosTransaccion que se desean grabar
     */
    protected void setTransactionData(RedCLSTransactionData transactionData) {
        this.transactionData = transactionData;
    }

    /*--------- Métodos de interface parcelable -------------*/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // writeParcelable accepts a null transaction, and readParcelable then returns null for it.
        dest.writeParcelable(this.getTransactionData(), flags);
        dest.writeInt(this.getNumTransactions());
        dest.writeInt(this.getPage());
        dest.writeInt(this.getTotalPages());
        dest.writeString(this.getMerchant());
        dest.writeString(this.getTimeStamp());
        dest.writeString(this.getSignature());
    }

    /**
     * Android rebuilds instances through this static CREATOR field, which calls the protected
     * Parcel constructor.
     */
    public static final Creator<RedCLSRtsQueryResponse> CREATOR = new Creator<RedCLSRtsQueryResponse>() {
        @Override
        public RedCLSRtsQueryResponse createFromParcel(Parcel source) {
            return createResponse(source);
        }

        public RedCLSRtsQueryResponse createResponse(Parcel source) {
            return new RedCLSRtsQueryResponse(source);
        }

        @Override
        public RedCLSRtsQueryResponse[] newArray(int size) {
            // Arrays are created with every slot null; only createFromParcel fills instances.
            return createArray(size);
        }

        public RedCLSRtsQueryResponse[] createArray(int size) {
            return new RedCLSRtsQueryResponse[size];
        }
    };
}
