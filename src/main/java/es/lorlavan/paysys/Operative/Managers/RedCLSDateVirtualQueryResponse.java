/*
 * Parses an XML reply to a virtual query into RedCLSVirtualTransactionData records and a
 * signature, and carries them between components as a Parcelable. The String constructor stores
 * the reply in the superclass and then parses it. Response elements become records, and when there
 * are none the first Ds_ErrorCode element is mapped to a status and a message. Any exception
 * during parsing sets status 1008 and a fixed message. Parcel data holds the superclass fields,
 * then the list, then the signature, and reading must follow that order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSDateVirtualQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String tag = getClass().getName();

    /**
     * Stays null until a parse finds Response elements or a Parcel is read.
     */
    private List<RedCLSVirtualTransactionData> virtualTransactionDataList = null;
    private String signature = null;

    /**
     * Parsing must follow super(response), because the parser reads the text back through
     * getResponse().
     */
    protected RedCLSDateVirtualQueryResponse(String response){
        super(response);
        parseVirtualXmlResponse();
    }

    /**
     * Builds an error result without parsing, so the list and the signature stay null.
     */
    protected RedCLSDateVirtualQueryResponse(RedCLSProcesoErroneoException exception){
        super(exception);
    }

    protected RedCLSDateVirtualQueryResponse(){

    }

    private void parseVirtualXmlResponse() {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        List<RedCLSVirtualTransactionData> virtualTransactions = new ArrayList<>();
        DocumentBuilder db;

        try {
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(getResponse().getBytes()));
            Element documentElement = doc.getDocumentElement();
            // Response elements are found at any depth under the root, in document order.
            NodeList operaciones = documentElement.getElementsByTagName("Response");

            // With no Response element, the reply is treated either as an error or as empty.
            if(operaciones.getLength()==0){
                operaciones = documentElement.getElementsByTagName("Ds_ErrorCode");

                if(operaciones.getLength()!=0) {
                    // Only the first Ds_ErrorCode counts; later ones are ignored.
                    Node operation = operaciones.item(0);
                    String errorCode = RedCLSXmlParser.secureGetNodeValue(operation);

                    String errorMessage;
                    // Codes are compared with case, so a code in other letter case falls through
                    // to the 1021 branch.
                    if ("XML0024".equals(errorCode)) {
                        setStatus(424);
                        errorMessage = "No operations for request: " + errorCode;
                    } else if("PAY022".equals(errorCode)){
                        setStatus(521);
                        errorMessage = "No active session: " + errorCode;
                    } else if("SOAP-TPVPC0002".equals(errorCode)){
                        setStatus(33);
                        errorMessage = "Bloqued session,you need to do a new login request: " + errorCode;
                    }
                    else {
                        setStatus(1021);
                        errorMessage = "Server response with error: " + errorCode;
                    }
                    setMsgKO(errorMessage);

                }else{
                    // Neither Response nor Ds_ErrorCode was found, so the reply is marked as
                    // failed with status 1021, and the list and signature stay null.
                    Log.e(tag, "No error found but operations node empty");
                    //if there isn't data in the node and does not contain any kind of error, we do not have operations,
                    // so we do not need to parse the entire xml.
                    setStatus(1021);
                    setMsgKO("No error found but operations node empty");
                }
            }else{
                for (int i = 0; i < operaciones.getLength(); i++) {
                    // Each Response gets a record, added even when none of its children matched.
                    RedCLSVirtualTransactionData virtualTransactionData = new RedCLSVirtualTransactionData();
                    Node operationResponse = operaciones.item(i);
                    NodeList nodeList = operationResponse.getChildNodes();
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node node = nodeList.item(j);
                        // Child names are compared ignoring case, and only the first branch that
                        // matches runs.
                        String nodeName = node.getNodeName();

                        // Ds_Amount is divided by 100, so "1250" becomes 12.5; a non-numeric
                        // amount throws and ends in the catch with status 1008.
                        if (nodeName.equalsIgnoreCase("Ds_MerchantCode"))
                            virtualTransactionData.setMerchant(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Terminal"))
                            virtualTransactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Order"))
                            virtualTransactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_TransactionType"))
                            virtualTransactionData.setType(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Date"))
                            virtualTransactionData.setOperationDate(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Hour"))
                            virtualTransactionData.setOperationHour(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Order"))
                            virtualTransactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Amount"))
                            virtualTransactionData.setAmount(Double.valueOf(RedCLSXmlParser.secureGetNodeValue(node)) / 100);
                        else if (nodeName.equalsIgnoreCase("Ds_Currency"))
                            virtualTransactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_SecurePayment"))
                            virtualTransactionData.setSecurePayment(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_State"))
                            virtualTransactionData.setState(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (nodeName.equalsIgnoreCase("Ds_Response"))
                            virtualTransactionData.setResponse(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (operationResponse.getNodeName().equalsIgnoreCase("codeNew"))
                            setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(operationResponse)));
                    }
                    virtualTransactions.add(virtualTransactionData);
                }
                //Set transactionDataList
                setTransactionDataList(virtualTransactions);

                // Signature
                operaciones = documentElement.getElementsByTagName("Signature");

                // Only the first Signature element anywhere in the document is kept; without one
                // the signature stays null and only a log line is written.
                if(operaciones.getLength() != 0) {
                    Node operation = operaciones.item(0);
                    setSignature(RedCLSXmlParser.secureGetNodeValue(operation));
                }else
                    Log.e(tag, "No signature found");
            }
        } catch (Exception e) {
            // Unlike the date query parser, a failure here also sets status and message, replacing
            // any values set earlier in this parse.
            Log.e(tag, "Exception in parse response");
            setStatus(1008);
            setMsgKO("Exception in parse response");
        }
    }

    /**
     * Reads in the order writeToParcel writes: the list, then the signature.
     */
    private void readFromParcel(Parcel source){
        setTransactionDataList(new ArrayList<RedCLSVirtualTransactionData>());
        // readList fills the list installed just above, loading its items with this class's class
        // loader.
        source.readList(getVirtualTransactionDataList(),RedCLSDateVirtualQueryResponse.class.getClassLoader());
        setSignature(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected String getSignature() {
        return signature;
    }
    protected void setSignature(String signature) {
        this.signature = signature;
    }

    public List<RedCLSVirtualTransactionData> getVirtualTransactionDataList() {
        return virtualTransactionDataList;
    }

    /**
     * Stores the list reference it is given, without copying.
     */
    protected void setTransactionDataList(List<RedCLSVirtualTransactionData> transactionsList){
        this.virtualTransactionDataList = transactionsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, to match the Parcel constructor, which calls super(parcel)
        // before readFromParcel.
        super.writeToParcel(dest,flags);
        dest.writeList(getVirtualTransactionDataList());
        dest.writeString(getSignature());
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the XML is never parsed again.
     */
    public static final Creator<RedCLSDateVirtualQueryResponse> CREATOR = new Creator<RedCLSDateVirtualQueryResponse>() {
        public RedCLSDateVirtualQueryResponse createFromParcel(Parcel source) {
            return new RedCLSDateVirtualQueryResponse(source);
        }

        public RedCLSDateVirtualQueryResponse[] newArray(int size) {
            return new RedCLSDateVirtualQueryResponse[size];
        }
    };

    /**
     * Restores superclass state first, then the list and the signature.
     */
    protected RedCLSDateVirtualQueryResponse(Parcel parcel){
        super(parcel);
        readFromParcel(parcel);
    }
}
