/*
 * Turns the server's XML reply to a virtual payment or refund into a status, a message, a response
 * code, a signature and a RedCLSVirtualTransactionData. The XML constructor hands the raw reply to
 * the parent, and parseResponse reads it back through getResponse(). It walks the root's direct
 * children: RECIBIDO/DATOSENTRADA echoes the request, CODIGO is mapped to a status and message,
 * DESCRIPCION and codeNew set detail, and OPERACION carries the Ds_ result fields. Only
 * transactionData and signature are added to the parent's Parcel data, so the other members return
 * to their defaults after unparceling.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSVirtualPaymentResponse extends RedCLSGenericOperativeResponse implements Parcelable
{
    // Debug
    private final String className = getClass().getName();

    // Internal members
    private String errorDescription			= "";
    /**
     * Stays null until a CODIGO element is parsed.
     */
    private String responseCode				= null;
    /**
     * Replaced with a fresh object at the start of parseResponse, or read back from a Parcel.
     * toString dereferences it, so it must be non-null there.
     */
    private RedCLSVirtualTransactionData transactionData		= null;
    private String signature				= null;
    /**
     * Neither parsed from XML nor written to the Parcel; the caller sets it after sending, based
     * on whether customer mail or mobile were given.
     */
    private boolean isCustomerDataAdded		= false;

    /**
     * Android requires this creator to rebuild the object; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RedCLSVirtualPaymentResponse> CREATOR = new Parcelable.Creator<RedCLSVirtualPaymentResponse>() {
        @Override
        public RedCLSVirtualPaymentResponse createFromParcel(Parcel in) {
            return new RedCLSVirtualPaymentResponse(in);
        }

        @Override
        public RedCLSVirtualPaymentResponse[] newArray(int size) {
            return new RedCLSVirtualPaymentResponse[size];
        }
    };

    // Constructors
    protected RedCLSVirtualPaymentResponse()
    {
        super();
    }

    protected RedCLSVirtualPaymentResponse(RedCLSProcesoErroneoException excep) {
        super(excep);
    }

    /**
     * The parent must have stored xmlResponse before parseResponse runs, because parsing reads it
     * back through getResponse().
     */
    protected RedCLSVirtualPaymentResponse(String xmlResponse)
    {
        super(xmlResponse);
        Log.e("Virtual Payment Response", xmlResponse);
        parseResponse();
    }

    /**
     * The parent reads its own fields first, then readFromParcel reads the two fields added here.
     * This is the same order writeToParcel uses.
     */
    protected RedCLSVirtualPaymentResponse(Parcel in)
    {
        super(in);
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in)
    {
        setTransactionData((RedCLSVirtualTransactionData) in.readParcelable(RedCLSVirtualTransactionData.class.getClassLoader()));
        setSignature(in.readString());
    }

    // Private methods for interpreting the xml and setting up the members
    private void parseResponse()
    {
        RedCLSVirtualPaymentResponse data = this;
        // Created before any parsing, so getTransactionData is non-null after the XML constructor
        // even if parsing fails early.
        transactionData = new RedCLSVirtualTransactionData();
        Node nodeTemp = null;

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // Any document that declares a DOCTYPE is rejected. If this parser does not support
            // the feature, the exception is ignored and parsing goes on without it.
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored)
        {
            // Feature not supported by this parser
        }
        DocumentBuilder builder;
        InputStream		is;
        Document		xmlDocument;

        try
        {
            builder = domFactory.newDocumentBuilder();
            is = new ByteArrayInputStream(data.getResponse().getBytes());
            // The reply is turned into bytes with the platform default charset before parsing.
            xmlDocument = builder.parse(is);
            Element rootNode = xmlDocument.getDocumentElement();
            // Only the root's direct children are examined, in document order, so later elements
            // overwrite earlier ones. For example, a codeNew after CODIGO replaces the status that
            // CODIGO's mapping set.
            NodeList operacion = rootNode.getChildNodes();

            for (int j = 0; j < operacion.getLength(); j++)
            {
                if (operacion.item(j).getNodeName().equalsIgnoreCase("RECIBIDO"))
                {
                    NodeList list = operacion.item(j).getChildNodes();
                    // RECIBIDO must have exactly one child node, named DATOSENTRADA. Whitespace
                    // text nodes count as children, so an indented RECIBIDO fails this check and
                    // is only logged.
                    if(list.getLength() == 1 && list.item(0).getNodeName().equalsIgnoreCase("DATOSENTRADA")) 
                    {                
                        list = list.item(0).getChildNodes();
                        for (int i = 0; i < list.getLength(); i++)
                        {
                            nodeTemp = list.item(i);
                            if (nodeTemp.getNodeName().equalsIgnoreCase("DS_MERCHANT_AMOUNT")) {
                                String val = RedCLSXmlParser.secureGetNodeValue(nodeTemp);
                                // The server sends cents, so "1235" becomes 12.35. A non-numeric
                                // value throws, which ends the whole parse in the outer catch.
                                transactionData.setAmount(Double.valueOf(val) / 100 );
                            } else if (nodeTemp.getNodeName()
                                    .equalsIgnoreCase("DS_MERCHANT_CURRENCY")) {
                                transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName().equalsIgnoreCase("DS_MERCHANT_ORDER")) {
                                transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTCODE")) {
                                transactionData.setMerchant(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTSIGNATURE")) {
                                setSignature(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName().equalsIgnoreCase("codeNew")){
                                // A codeNew inside the echoed request also sets the status
                                // directly from its integer value.
                                setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(nodeTemp)));
                            } else if (nodeTemp.getNodeName()
                                    .equalsIgnoreCase("DS_MERCHANT_TERMINAL")) {
                                transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName()
                                    .equalsIgnoreCase("Ds_AuthorisationCode")) {
                                transactionData.setAuthorizationCode(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            } else if (nodeTemp.getNodeName()
                                    .equalsIgnoreCase("DS_MERCHANT_TRANSACTIONTYPE")) {
                                transactionData.setType(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                            }
                        }
                    }
                    else
                    {
                        Log.e(className, "Unexpected structure in XML - No encountered:OPERACION");
                    }
                }
                else if (operacion.item(j).getNodeName().equalsIgnoreCase("CODIGO"))
                {
                    setResponseCode(RedCLSXmlParser.secureGetNodeValue(operacion.item(j)));
                    // PAY022 maps to status 521 with a session message. SOAP-TPVPC0002 maps to 33
                    // with no message. SIS0327 maps to 353, SIS0057 maps to 328, and "0" leaves
                    // the status untouched. Any other code gives 1021, with the code itself as the
                    // message.
                    if ( "PAY022".equals(getResponseCode()) )
                    {
                        setStatus(521); // Error de sesion
                        setMsgKO("No sesion: " + getResponseCode());
                    }
                    else if ( "SOAP-TPVPC0002".equals(getResponseCode()) )
                    {
                        setStatus(33);
                    }
                    else if( getResponseCode().equals("SIS0327") )
                    {
                        setStatus(353);
                        String errorDes = "El comercio no dispone de permiso para esa operación";
                        // errorDescription is filled only if DESCRIPCION came before CODIGO in the
                        // document; otherwise the fixed permission message is used.
                        setMsgKO(errorDescription.equals("")? errorDes: errorDescription);
                    }
                    else if ( getResponseCode().equals("0"))
                    {
                        /*
                         * Is not an error
                         */
                    }
                    else if ( getResponseCode().equals("SIS0057"))

                    {
                        setStatus(328);
                        setMsgKO("El importe a devolver supera el permitido");
                    }
                    else
                    {
                        setStatus(1021);
                        setMsgKO(getResponseCode() + "");
                    }
                }
                else if (operacion.item(j).getNodeName().equalsIgnoreCase("DESCRIPCION"))
                {
                    // String concatenation turns a null node value into the text "null", which
                    // would then be used as the SIS0327 message.
                    errorDescription = "" + RedCLSXmlParser.secureGetNodeValue(operacion.item(j));
                }
                else if (operacion.item(j).getNodeName().equalsIgnoreCase("codeNew"))
                {
                    // The value must be an integer, or parseInt throws and the remaining elements
                    // are not parsed.
                    setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(operacion.item(j))));
                }
                else if (operacion.item(j).getNodeName()
                        .equalsIgnoreCase("OPERACION"))
                {
                    // The result fields here overlap with the echoed request. Amount, currency,
                    // order, merchant, terminal, authorization code, type and signature overwrite
                    // the RECIBIDO values when OPERACION comes after it.
                    NodeList dataList = operacion.item(j).getChildNodes();
                    for (int k = 0; k < dataList.getLength(); k++)
                    {
                        nodeTemp = dataList.item(k);
                        if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Amount"))
                        {
                            String val = RedCLSXmlParser.secureGetNodeValue(nodeTemp);
                            // As with the echoed amount, cents are divided by 100, so "500"
                            // becomes 5.0.
                            transactionData.setAmount(Double.valueOf(val) / 100 );

                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Currency"))
                        {
                            transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Order"))
                        {
                            transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_MerchantCode"))
                        {
                            transactionData.setMerchant(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Signature"))
                        {
                            setSignature(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Terminal"))
                        {
                            transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Response"))
                        {
                            transactionData.setDsResponse(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_AuthorisationCode"))
                        {
                            transactionData.setAuthorizationCode(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_TransactionType"))
                        {
                            transactionData.setType(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_SecurePayment"))
                        {
                            transactionData.setSecurePayment(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Language"))
                        {
                            transactionData.setLanguage(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_MerchantData"))
                        {
                            transactionData.setMerchantData(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Card_Country"))
                        {
                            transactionData.setCardCountry(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_Card_Type"))
                        {
                            transactionData.setCardType(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
                        }
                        else if (nodeTemp.getNodeName().equalsIgnoreCase("Ds_UrlPago2Fases"))
						{
							transactionData.setUrl2Phases(RedCLSXmlParser.secureGetNodeValue(nodeTemp));
						}
                    }
                }
            } 
        }
        catch (Exception e)
        {
            // Any parsing error stops at that point and keeps whatever was already set. It is only
            // logged; the status is not changed.
            Log.e(className, "Exception in parse response: " + e.getLocalizedMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * El c&oacute;digo de respuesta
     */
    public String getResponseCode()
    {
        return responseCode;
    }

    protected String getSignature()
    {
        return signature;
    }

    /**
     * Datos de la transacci&oacute;n en si
     */
    public RedCLSVirtualTransactionData getTransactionData()
    {
        return transactionData;
    }

    /**
     * Booleano informando de si se ha aniadido el customer data a la operacion o no.
     */
    public boolean isCustomerDataAdded()
    {
        return isCustomerDataAdded;
    }

    protected void setCustomerDataAdded(boolean isCustomerDataAdded)
    {
        this.isCustomerDataAdded = isCustomerDataAdded;
    }

    protected void setResponseCode(String responseCode)
    {
        this.responseCode = responseCode;
    }

    protected void setSignature(String signature)
    {
        this.signature = signature;
    }

    protected void setTransactionData(RedCLSVirtualTransactionData transactionData)
    {
        this.transactionData = transactionData;
    }

    @Override
    public String toString()
    {
        // Includes errorDescription and isCustomerDataAdded, which do not travel through the
        // Parcel, so after unparceling they show their default values.
        return "RedCLSVirtualPaymentResponse{" +
                "errorDescription='" + errorDescription + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", transactionData=" + transactionData.toString() +
                ", signature='" + signature + '\'' +
                ", isCustomerDataAdded=" + isCustomerDataAdded +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The write order must match readFromParcel: transactionData first, then signature.
        dest.writeParcelable(transactionData, flags);
        dest.writeString(signature);
    }
}
