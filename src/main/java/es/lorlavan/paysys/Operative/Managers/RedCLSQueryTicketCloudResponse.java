/*
 * Turns the XML returned by an extended ticket query into a response object that carries
 * transaction data, a merchant name and a status. The string constructor hands the raw response to
 * the parent class and then walks the DOM. Children of resultadoConsulta fill one
 * RedCLSTransactionData, and a DCC selection object is filled from both the operacion block and
 * the Literales block. An Error element sets the status and message from its codigo and mensaje
 * children. The exception constructor builds a failed response without parsing, and parcel writing
 * stores the parent's fields followed by the transaction data, which the Parcel constructor reads
 * back in that order.
 */
package es.lorlavan.paysys.Operative.Managers;

import static es.lorlavan.paysys.Utils.RedCLSXmlParser.secureGetNodeValue;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSQueryTicketCloudResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Tag names compared case-insensitively against element names in parseResponse. TERMINAL,
     * AMOUNT and CURRENCY are children of operacion, while DCC_DATA and LITERALES belong to the
     * Literales block.
     */
    protected static final String TERMINAL      =   "terminal";
    protected static final String AMOUNT        =   "importe";
    protected static final String CURRENCY      =   "moneda";
    protected static final String DCC_DATA      =   "datosDCC";
    protected static final String LITERALES     =   "Literales";

    /**
     * Creator used by the Android Parcelable mechanism; each call builds a RedCLSDateQueryResponse
     * from the parcel, or an array of that type.
     */
    public static final Parcelable.Creator<RedCLSDateQueryResponse> CREATOR = new Parcelable.Creator<RedCLSDateQueryResponse>() {
        @Override
        public RedCLSDateQueryResponse createFromParcel(Parcel source) {
            return new RedCLSDateQueryResponse(source);
        }

        @Override
        public RedCLSDateQueryResponse[] newArray(int size) {
            return new RedCLSDateQueryResponse[size];
        }
    };

    /**
     * Objeto de datos de una transaccion y datos dcc
     */
    private RedCLSTransactionData transactionData  = null;
    /**
     * Nombre del comercio
     */
    private String merchant            =   null;

    /**
     * Constructor
     */
    protected RedCLSQueryTicketCloudResponse(){
        // Leaves this class's transactionData and merchant at null; nothing is parsed.
        super();
    }

    /**
     * Constructor
     * @param source Parcel
     */
    protected RedCLSQueryTicketCloudResponse(Parcel source) {
        // Parent fields are read first because writeToParcel writes them first; readParcel then
        // handles the transaction data entry that follows.
        super(source);
        this.readParcel(source);
    }

    /**
     * Constructor
     * @param e excepcion controlada
     */
    protected RedCLSQueryTicketCloudResponse( final RedCLSProcesoErroneoException e ) {
        // Builds a failed response straight from the exception; no XML is parsed, so
        // transactionData and merchant stay null.
        super(e);
    }

    /**
     * Constructor
     * @param response respuesta del servidor
     */
    protected RedCLSQueryTicketCloudResponse( final String response ) {
        // The parent must store the raw text before parsing, since parseResponse reads it back
        // through getResponse.
        super(response);
        parseResponse();
    }

    /**
     * Metodo parseResponse
     * Metodo privado que jerarquiza la respuesta
     */
    private void parseResponse() {
        // Builds a DOM from the stored response. The bytes come from String.getBytes, so the text
        // is encoded with the platform default charset before the parser reads it.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc;
        try {
            // One DCC selection object serves the whole parse: the operacion block adds the
            // foreign amount and currency code, and datosDCC adds the receipt lines. It is
            // attached to the transaction only when a datosDCC element appears.
            RedCLSDccSelectionData dccSelectionData = new RedCLSDccSelectionData();
            db = dbf.newDocumentBuilder();
            InputStream flujo = new ByteArrayInputStream(getResponse().getBytes());
            doc = db.parse(flujo);
            Element e = doc.getDocumentElement();
            NodeList nl = e.getChildNodes();
            // A single transaction object collects fields from every resultadoConsulta element;
            // when a tag repeats, the later value overwrites the earlier one.
            RedCLSTransactionData transactionData = new RedCLSTransactionData();
            // Only direct children of the root are examined, and only resultadoConsulta and Error
            // are acted on; other elements just reach the setTransactionData call at the end of
            // each pass.
            for ( int i = 0; i < nl.getLength(); i++ ) {
                String nombreTag = ""+nl.item(i).getNodeName();
                if (nombreTag.equalsIgnoreCase("resultadoConsulta")) {
                    NodeList nl2 = nl.item(i).getChildNodes();
                    for ( int j = 0; j < nl2.getLength(); j++ ) {
                        if (nl2.item(j).getNodeName().equalsIgnoreCase("operacion")) {
                            NodeList nl3 = nl2.item(j).getChildNodes();
                            for ( int k = 0; k < nl3.getLength(); k++ ) {
                                Node nodoTemporal = nl3.item(k);
                                String nombreNodo = nodoTemporal.getNodeName();
                                // Both tag names feed the same type field, so if both are present
                                // the last one in document order wins.
                                if (nombreNodo.equalsIgnoreCase("tipoOperacion") ||
                                        nombreNodo.equalsIgnoreCase("tipoPago") ) {
                                    transactionData.setType(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("tarjetaClienteRecibo") ||
                                        nombreNodo.equalsIgnoreCase("tarjetaComercioRecibo")) {
                                    transactionData.setCard(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("caducidad")) {
                                    transactionData.setExpiration(secureGetNodeValue(nodoTemporal));
                                } else if ( nombreNodo.equalsIgnoreCase("marcaTarjeta") ) {
                                    transactionData.setCardType(secureGetNodeValue(nodoTemporal));
                                    // The raw brand code is kept as the card type, and its mapped
                                    // name, which can be null, is kept as the brand.
                                    transactionData.setCardBrand(getCardBrand(secureGetNodeValue(nodoTemporal)));
                                } else if ( nombreNodo.equalsIgnoreCase( CURRENCY ) ) {
                                    transactionData.setCurrency(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase(AMOUNT)) {
                                    transactionData.setAmount(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("ImporteDivisa")) {
                                    // The foreign-currency amount is stored on the transaction and
                                    // also in the DCC selection object.
                                    transactionData.setImporteDivisa( secureGetNodeValue( nodoTemporal ) );
                                    dccSelectionData.setCurrencyChangeName( secureGetNodeValue( nodoTemporal ) );
                                    dccSelectionData.setImporteEnDivisa( secureGetNodeValue( nodoTemporal ) );
                                } else if (nombreNodo.equalsIgnoreCase("CodigoDivisa")) {
                                    // The foreign currency code is copied into the transaction and
                                    // into two DCC selection fields.
                                    transactionData.setMonedaDivisa( secureGetNodeValue( nodoTemporal ) );
                                    dccSelectionData.setCodISODivisa( secureGetNodeValue( nodoTemporal ) );
                                    dccSelectionData.setCurrencyChangeCode( secureGetNodeValue( nodoTemporal ) );
                                } else if (nombreNodo.equalsIgnoreCase("TasaCambio")) {
                                    transactionData.setTasaDivisa( secureGetNodeValue( nodoTemporal ) );
                                } else if ( nombreNodo.equalsIgnoreCase( "comercio" ) ) {
                                    // Concatenating with an empty string turns a null node value
                                    // into the text "null" rather than null.
                                    setMerchant( ""+secureGetNodeValue(nodoTemporal) );
                                } else if ( nombreNodo.equalsIgnoreCase( TERMINAL ) ) {
                                    transactionData.setTerminal( secureGetNodeValue( nodoTemporal ) );
                                } else if (nombreNodo.equalsIgnoreCase("pedido")) {
                                    transactionData.setOrder(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("tipoTasaAplicada")) {
                                    transactionData.setRateApplied(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("identificadorRTS")) {
                                    transactionData.setIdentifierRTS(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("factura")) {
                                    transactionData.setInvoice(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("fechaOperacion")) {
                                    transactionData.setOperationDate(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("estado")) {
                                    transactionData.setState(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("datosEMV")) {
                                    transactionData.setEMVData(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("resultado")) {
                                    transactionData.setResult(secureGetNodeValue(nodoTemporal));
                                } else if (nombreNodo.equalsIgnoreCase("codigoRespuesta")) {
                                    // The same codigoRespuesta value is stored both as the
                                    // response code and as the authorization number.
                                    transactionData.setResponseCode(secureGetNodeValue(nodoTemporal));
                                    transactionData.setAutorizationNumber(secureGetNodeValue(nodoTemporal));
                                }
                            }
                            // Status 0 and the success message are set after each operacion
                            // element, even if none of its children matched. An Error element
                            // later in the document still overwrites them, because root children
                            // are handled in document order.
                            setStatus( 0 );
                            setMsgKO( "Operación realizada correctamente" );
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("idapp")) {
                            // These chip-card fields sit directly under resultadoConsulta, beside
                            // operacion rather than inside it.
                            transactionData.setIdApp(secureGetNodeValue(nl2.item(j)));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("OperContactLess")) {
                            transactionData.setContactlessOperation(secureGetNodeValue(nl2.item(j)));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("codrespauto")) {
                            // codrespauto arrives hex-encoded and is converted to text with
                            // RedCLSiTPVPCUtils.hexToString before it is stored.
                            transactionData.setArc(RedCLSiTPVPCUtils.hexToString(secureGetNodeValue(nl2.item(j))));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("conttrans")) {
                            transactionData.setContTrans(secureGetNodeValue(nl2.item(j)));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("etiquetaApp")) {
                            transactionData.setLabelApp(secureGetNodeValue(nl2.item(j)));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("sectarjeta")) {
                            transactionData.setSecTarjeta(secureGetNodeValue(nl2.item(j)));
                        } else if (nl2.item(j).getNodeName().equalsIgnoreCase("resverificacion")) {
                            transactionData.setResVerification(secureGetNodeValue(nl2.item(j)));
                        } else if ( nl2.item(j).getNodeName().equalsIgnoreCase(LITERALES) ) {
                            NodeList literalesList = nl2.item(j).getChildNodes();
                            for (int l=0;l<literalesList.getLength();l++){
                                Node literales = literalesList.item(l);
                                // This check and the datosDCC check are separate if statements. An
                                // autenticadoPorPin child therefore sets the PIN flag and also
                                // reaches the else branch below, which adds its value to the
                                // literals list.
                                if ( literales.getNodeName().equalsIgnoreCase("autenticadoPorPin") ) {
                                    transactionData.setPinAuthenticated( secureGetNodeValue( literales ) );
                                }
                                if (literales.getNodeName().equalsIgnoreCase(DCC_DATA)){
                                    NodeList DCCDataList = literales.getChildNodes();
                                    // Each DCC line is matched by name; unrecognised children are
                                    // skipped.
                                    for ( int position = 0; position < DCCDataList.getLength(); position++ ) {
                                        Node DCCData = DCCDataList.item( position );
                                        if (DCCData.getNodeName().equalsIgnoreCase("LinCambio")){
                                            dccSelectionData.setLiteralLinCambio( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitTrans")){
                                            dccSelectionData.setLiteralLinLitTrans( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitComision")){
                                            dccSelectionData.setLiteralLinLitComision( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitEntidad")){
                                            // The #N# markers in LinLitEntidad and LinLitInfCambio
                                            // become newline characters; the other DCC lines are
                                            // stored unchanged.
                                            dccSelectionData.setLiteralLinLitEntidad(secureGetNodeValue(DCCData).replace("#N#", "\n"));
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitInfCambio")){
                                            dccSelectionData.setLiteralLinLitInfCambio( secureGetNodeValue( DCCData ).replace( "#N#", "\n") );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinMarca")){
                                            dccSelectionData.setLiteralLinMarca( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinMarkUp")){
                                            dccSelectionData.setLiteralLinMarkUp( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitDivisa")){
                                            dccSelectionData.setLiteralLinLitDivisa( secureGetNodeValue( DCCData ) );
                                        } else if (DCCData.getNodeName().equalsIgnoreCase("LinLitInf")){
                                            // LinLitInf goes to the same setter as LinLitInfCambio
                                            // but keeps its #N# markers. If both appear, the one
                                            // later in the XML is kept.
                                            dccSelectionData.setLiteralLinLitInfCambio( secureGetNodeValue( DCCData ) );
                                        }
                                    }
                                    // The DCC object is attached and the DCC flag set once per
                                    // datosDCC element, after all of its lines have been read.
                                    transactionData.setDccSelectionData( dccSelectionData );
                                    transactionData.setDCC( true );
                                } else {
                                    // Every Literales child other than datosDCC appends one entry
                                    // to the transaction's literal list, in document order.
                                    String literal = secureGetNodeValue(   literales );
                                    transactionData.getLiterals().add(literal);
                                }
                            }
                        }
                    }
                } else if ( nombreTag.equalsIgnoreCase( "Error" ) ) {
                    // Within Error, codigo is mapped from its name to a numeric status through
                    // RedCLSErrorCodes, and mensaje becomes the KO message.
                    NodeList nl2 = nl.item(i).getChildNodes();
                    for( int j = 0; j < nl2.getLength(); j = j+1 ) {
                        Node nodoTemporal = nl2.item(j);
                        if (nodoTemporal.getNodeName().equalsIgnoreCase( "codigo" )) {
                            setStatus( RedCLSErrorCodes.getErrorCodeFromName(secureGetNodeValue( nodoTemporal ) ) );
                        } else if (nodoTemporal.getNodeName().equalsIgnoreCase( "mensaje" )) {
                            setMsgKO( secureGetNodeValue( nodoTemporal ) );
                        }
                    }
                }
                // Runs on every pass of the outer loop with the same object. transactionData stays
                // null only when the root has no children or when parsing fails before the loop
                // starts.
                setTransactionData( transactionData );
            }
        } catch (Exception e) {
            // Any failure, including malformed XML, is logged and not rethrown. Fields set before
            // the failure are kept, and the status keeps whatever value it had.
            Log.e("" + RedCLSQueryTicketCloudResponse.class.getName(), "Exception in parse response", e);
        }
    }

    /**
     * Metodo readParcel
     * Metodo privado que inicializa los datos de la transaccion y consume el objeto parcelable del Parcel
     * @param source Parcel
     */
    private void readParcel(final Parcel source) {
        // Starts from an empty transaction object, then reads the parcelable written by
        // writeToParcel so that the parcel position moves past it. The value read is not assigned,
        // so transactionData stays the empty object.
        setTransactionData(new RedCLSTransactionData());
        source.readParcelable(RedCLSQueryTicketCloudResponse.class.getClassLoader());
    }

    /**
     * Metodo getCardBrand
     * Metodo privado que obtiene la marca de la tarjeta a partir de su codigo
     *
     * @param cardCode Codigo de la marca de la tarjeta
     * @return Marca de la tarjeta representado con Strings
     */
    private String getCardBrand(final String cardCode ) {
        String code;
        // Switching on a String compares with equals. For example, "8" returns the first brand
        // string in the list, and any code not listed, such as "3", returns null.
        switch (cardCode) {
            case "8":
                code = "AMEX";
                break;
            case "22":
                code = "CUP";
                break;
            case "6":
                code = "DINERS";
                break;
            case "9":
                code = "JCB";
                break;
            case "2":
                code = "MASTERCARD";
                break;
            case "1":
                code = "VISA";
                break;
            case "99":
                code = "ALIPAY";
                break;
            case "98":
                code = "WECHAT";
                break;
            default:
                code = null;
                break;
        }
        return code;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Metodo getMerchant
     * Metodo que obtiene el comercio de la transaccion
     * @return el comercio de la transaccion
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * Metodo getTransactionData
     * Metodo que obtiene todos los datos contenidos en la transaccion
     * @return datos de la transaccion
     */
    public RedCLSTransactionData getTransactionData() {
        return transactionData;
    }

    /**
     * Metodo setMerchant
     * Metodo protegido que establece el comercio de la transaccion
     * @param merchant comercio de la transaccion
     */
    protected void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
     * Metodo setTransactionData
     * Metodo protegido que establece todos los datos de la transaccion
     * @param transactionData Datos de la transaccion
     */
    protected void setTransactionData(RedCLSTransactionData transactionData) {
        // parseResponse calls this on every pass of its loop, always with the same object.
        this.transactionData = transactionData;
    }


    @Override
    public String toString() {
        // Calls transactionData.toString directly, so transaction data must already be parsed or
        // assigned.
        return "RedCLSQueryTicketCloudResponse{" +
                "transactionData=" + transactionData.toString() +
                ", merchant='" + merchant + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first and transaction data second; the Parcel constructor
        // depends on this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable( getTransactionData(), flags);
    }

}
