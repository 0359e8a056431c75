/*
 * Builds the outcome of a card operation from one of three inputs: a "||"-separated capture
 * string, an XML reply, or a raw device response plus amount, terminal id and response code. Every
 * path fills one RedCLSTransactionData held in transactionData, which callers read through
 * getTransactionData. The XML path reads the children of a single ResultadoOperacion element into
 * that object and into a DCC selection object created on first use, and walks Literales and nested
 * Premios into the premia response. If there is no single ResultadoOperacion, it reads an Error
 * element for status and message instead. Any exception while parsing the XML sets status 1008.
 * Parcel support writes and reads transactionData after the superclass part.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.premia.RedCLSPremiaResponse;
import es.lorlavan.paysys.Operative.Managers.premia.RedCLSPremio;
import es.lorlavan.paysys.Operative.Managers.premia.RedCLSPremioLinea;
import es.lorlavan.paysys.Operative.Managers.premia.RedCLSPremioLineaTexto;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.Utils.TagsEMVParser;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSOperativeWithCardResponse extends RedCLSGenericOperativeResponse
        implements Parcelable {

    /**
     * Element name compared case-insensitively in parseResultXml; a match marks the transaction as
     * DCC and stores the rate.
     */
    public static final String TASA_CAMBIO = "TasaCambio";

    /**
     * Stays null when built from an exception, or by the device-response constructor when its
     * response is null, so getTransactionData can return null.
     */
    private RedCLSTransactionData transactionData = null;

    /**
     * Required by Parcelable so Android can rebuild instances; it delegates to the private Parcel
     * constructor, which reads the superclass state before transactionData.
     */
    public static final Creator<RedCLSOperativeWithCardResponse> CREATOR = new Creator<RedCLSOperativeWithCardResponse>() {
        @Override
        public RedCLSOperativeWithCardResponse createFromParcel(Parcel in) {
            return new RedCLSOperativeWithCardResponse(in);
        }

        @Override
        public RedCLSOperativeWithCardResponse[] newArray(int size) {
            return new RedCLSOperativeWithCardResponse[size];
        }
    };

    /**
     * Error-only result: no transaction data is created, so anything reading getTransactionData on
     * this instance must expect null.
     */
    RedCLSOperativeWithCardResponse(RedCLSProcesoErroneoException ex) {
        super(ex);

    }

    /**
     * Chooses the format by the first "||" token: a token not starting with "<" is read as
     * pipe-separated capture data, otherwise the whole string is parsed as XML.
     */
    RedCLSOperativeWithCardResponse(String result) {
        super(result);
        // Created before either branch so every setter below, and parseResultXml, can write to it
        // without null checks.
        setTransactionData(new RedCLSTransactionData());
        /* La respuesta puede llegar como valores concatenados con || en lugar del xml de respuesta */

        String[] respuesta = result.split(Pattern.quote("||"));
        // An XML reply begins with "<", so its first token keeps that character even if the XML
        // itself contains "||". A leading space or an empty string falls into the pipe branch, and
        // Integer.parseInt then throws on a non-numeric first token; nothing in this constructor
        // catches it.
        if (respuesta.length > 0 && !respuesta[0].startsWith("<")) {

            // Any pipe-separated answer is treated as a private card, whatever the capture mode
            // turns out to be.
            getTransactionData().setTarjetaPrivada(true);
            // The first token is the capture mode; it is stored before the mode check, so even an
            // unknown mode is kept on the transaction data.
            int modoCaptura = Integer.parseInt(respuesta[0]);
            getTransactionData().setModoCaptura(modoCaptura);
            // Mode 0 carries tracks: "0||T1||T2" gives pista1 "T1" and pista2 "T2". Only the
            // second field is required, because respuesta[1] is read unguarded and a missing one
            // throws ArrayIndexOutOfBoundsException.
            if (modoCaptura == 0) {
                getTransactionData().setPista1(respuesta[1]);
                String pista2 = respuesta.length > 2 ? respuesta[2] : null;
                getTransactionData().setPista2(pista2);
            } else if (modoCaptura == 1) {
                getTransactionData().setCard(respuesta[1]);
                String exp = respuesta.length > 2 ? respuesta[2] : null;
                getTransactionData().setExpiration(exp);
            } else {
                // Any other mode leaves the constructor early, so the private card type below is
                // not set for it.
                return;
            }

            // Reached only for modes 0 and 1.
            getTransactionData().setTipoTarjetaPrivada("099");

        } else {
            // Status starts at 0 before parsing; parseResultXml lowers nothing but may replace it
            // with an Error code or with 1008 on an exception.
            setStatus(0);
            // Default for XML replies; an AutenticadoPorPin element, either top-level or inside
            // Literales, overwrites it during parsing.
            getTransactionData().setPinAuthenticated("false");
            // Reads getResponse(), so it relies on super(result) having stored the same string.
            parseResultXml();
        }
    }

    /**
     * Builds a result straight from a device response instead of an XML reply. Fields are pulled
     * out by name with RedCLSXmlParser.parserCampoRespuesta, and the approval outcome comes from
     * responseCode, not from the response text.
     */
    RedCLSOperativeWithCardResponse(Context context, String response, double importe, String terminalId, int responseCode) {
        // With a null response nothing is set: transactionData stays null and setStatus is never
        // called here.
        if (response != null) {
            transactionData = new RedCLSTransactionData();
            transactionData.setType("Autorizacion");
            transactionData.setTerminal(terminalId);
            // Pinpad flags come from substring tests on the raw text, not from parsed fields:
            // "FirmaPinpadRealizada" sets both flags, "FirmaPinpadCancelada" only allows the
            // pinpad signature.
            transactionData.setFirmaPinpadRealizada(response.contains("FirmaPinpadRealizada"));
            transactionData.setPermiteFirmaPinpad(response.contains("FirmaPinpadRealizada") || response.contains("FirmaPinpadCancelada"));
            // Only the bin is known, so the stored number is the bin followed by ten asterisks,
            // and the same masked value goes on the client receipt card.
            transactionData.setCard(RedCLSXmlParser.parserCampoRespuesta(response, "bin") + "**********");
            transactionData.setCardClient(RedCLSXmlParser.parserCampoRespuesta(response, "bin") + "**********");
            // Default amount; the id 100 branch may replace it with the chip amount when importe
            // is not positive.
            transactionData.setAmount(importe);
            transactionData.setState("F");
            // The preferences supply the approval number on success and the order number for every
            // result.
            LTPreferences prefs = LTPreferences.getInstance(context);
            // Code 0 means approved, with response code "000000". Any other code, for example 51,
            // gives "DENEGADA" with both response code and authorisation number "51".
            if (responseCode == 0) {
                transactionData.setResult("AUTORIZADA");
                transactionData.setResponseCode("000000");
                transactionData.setAutorizationNumber(prefs.getONA());
            } else {
                transactionData.setResult("DENEGADA");
                transactionData.setResponseCode("" + responseCode);
                transactionData.setAutorizationNumber("" + responseCode);
            }

            // Defaults to a client-only receipt; the id 10 and id 200 branches turn this off when
            // importe is above 20.
            transactionData.setReciboSoloCliente(true);

            transactionData.setOrder(prefs.getOO());

            // The "id" field picks the branch: 100 reads chip data, 10 reads contactless, 200
            // reads the expiry. A missing id throws NullPointerException and a non-numeric one
            // NumberFormatException, neither caught here. Any other id adds nothing beyond the
            // common fields.
            if (Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(response, "id"))) == 100) {
                String contactless = RedCLSXmlParser.parserCampoRespuesta(response, "contactless");
                // Only the exact value "1", ignoring case, counts as contactless; null or any
                // other text gives false.
                transactionData.setContactlessOperation(contactless != null && contactless.equalsIgnoreCase("1"));
                // Placeholder expiry for this branch, since the expiry is not read from the
                // response here.
                transactionData.setExpiration("0000");
                // Chip data is a TLV string; without it the branch keeps only the contactless flag
                // and the placeholder expiry, and PIN state is left unset.
                String pet = RedCLSXmlParser.parserCampoRespuesta(response, "peta");
                if (pet != null) {
                    TagsEMVParser parser = new TagsEMVParser();
                    Map<String, String> tlvMap = parser.parse(pet);
                    transactionData.setAmount(tlvMap.get("9F02"));
                    // A positive importe from the caller wins; for zero or negative importe the
                    // amount comes from tag 9F02 of the chip data.
                    if (importe > 0)
                        transactionData.setAmount(importe);
                    else
                        transactionData.setAmount(tlvMap.get("9F02"));
                    transactionData.setCurrency(tlvMap.get("5F2A"));
                    transactionData.setResVerification(tlvMap.get("95"));
                    transactionData.setContTrans(tlvMap.get("9F36"));
                    transactionData.setIdApp(tlvMap.get("4F"));
                    transactionData.setArc(tlvMap.get("9C"));
                    // Tag 50 is hex-encoded text and is decoded before storing; if the tag is
                    // absent requireNonNull throws.
                    transactionData.setLabelApp(RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(tlvMap.get("50"))));
                    transactionData.setCardCountry(tlvMap.get("9F1A"));
                    // Tag 9F34 is read as hex digits and each digit is expanded to four bits, so
                    // "41" becomes "01000001". Character.getNumericValue maps 'A' to 'F' to 10 to
                    // 15, which keeps hex letters working.
                    String cvmResult = tlvMap.get("9F34");
                    StringBuilder bytesToBinaryString = new StringBuilder();
                    for (int index = 0; index < Objects.requireNonNull(cvmResult).length(); index++) {
                        String fourBitsBinary = String.format("%4s", Integer.toBinaryString(Character.getNumericValue(cvmResult.charAt(index)))).replace(' ', '0');
                        bytesToBinaryString.append(fourBitsBinary);
                    }

                    // Drops the two high bits of the first byte and keeps the next six. The string
                    // needs at least two hex digits, or substring throws. Example "41..." gives
                    // "01000001" and then "000001".
                    String cvmCode = bytesToBinaryString.substring(2, 8);
                    // Only these four six-bit codes count as a PIN-verified method. "000001" from
                    // "41..." gives "true", while "42..." gives "000010" and "false".
                    boolean verifiedPin = Arrays.asList("000001", "000011", "000100", "000101").contains(cvmCode);
                    transactionData.setPinAuthenticated(verifiedPin ? "true" : "false");
                }
            } else if (Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(response, "id"))) == 10) {
                transactionData.setAmount(importe);
                String contactless = RedCLSXmlParser.parserCampoRespuesta(response, "contactless");
                transactionData.setContactlessOperation(contactless != null && contactless.equalsIgnoreCase("1"));
                if (importe > 20) {
                    transactionData.setPinAuthenticated("false");
                    transactionData.setReciboSoloCliente(false);
                }
            } else if (Integer.parseInt(Objects.requireNonNull(RedCLSXmlParser.parserCampoRespuesta(response, "id"))) == 200) {
                transactionData.setExpiration(RedCLSXmlParser.parserCampoRespuesta(response, "caducidad"));
                if (importe > 20) {
                    transactionData.setPinAuthenticated("false");
                    transactionData.setReciboSoloCliente(false);
                }
            }

            // Stamps the local device time in the default locale, since this path has no operation
            // date from a server reply.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            transactionData.setOperationDate(sdf.format(new Date()));
            // The object was already assigned to the field, so this repeats the assignment through
            // the setter that the other constructors use.
            setTransactionData(transactionData);
            // Status 0 is set for any non-null response, approved or denied; the outcome is
            // carried by result and responseCode.
            setStatus(0);
        }
    }

    /**
     * Reads the superclass fields first, then transactionData, matching the order the superclass
     * and writeToParcel use.
     */
    private RedCLSOperativeWithCardResponse(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    /**
     * Parses getResponse() with DOM and copies recognised elements into the transaction data. It
     * is called only after status 0 and a fresh RedCLSTransactionData have been set, and any
     * exception inside ends with status 1008, keeping whatever fields were already written.
     */
    private void parseResultXml() {
        /** Generando objeto XML **/
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Rechaza DOCTYPE para evitar entidades externas, si el parser lo admite
        try {
            // The feature name is specific to Xerces-based parsers; a parser that rejects it
            // throws ParserConfigurationException, which is swallowed so parsing still goes ahead.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // getBytes() without a charset encodes with the platform default, which the parser
            // then has to decode.
            Document document = builder.parse(new ByteArrayInputStream(getResponse().getBytes()));
            Element resp = document.getDocumentElement();

            // getElementsByTagName is case-sensitive, so the lower-case spelling is tried
            // separately below when this finds nothing.
            NodeList lstResultadoOperacion = resp.getElementsByTagName("ResultadoOperacion");

            // Like the device-response constructor, these flags come from substring tests on the
            // raw text and apply whether or not a ResultadoOperacion is found.
            if (getResponse().contains("FirmaPinpadCancelada") || getResponse().contains("FirmaPinpadRealizada")) {
                getTransactionData().setPermiteFirmaPinpad(true);
            }
            if (getResponse().contains("FirmaPinpadRealizada")) {
                getTransactionData().setFirmaPinpadRealizada(true);
            }

            if (lstResultadoOperacion.getLength() == 0) {
                lstResultadoOperacion = resp.getElementsByTagName("resultadoOperacion");
            }

            String msgKO;
            // Exactly one result element is required; zero or two or more go to the Error branch
            // instead.
            if (lstResultadoOperacion.getLength() == 1) {
                NodeList datosOperacion = lstResultadoOperacion.item(0).getChildNodes();
                for (int i = 0; i < datosOperacion.getLength(); i++) {
                    Node item = datosOperacion.item(i);
                    // Only direct children are visited and names are compared ignoring case. Each
                    // child matches at most one branch of this chain, so the first matching test
                    // wins.
                    if (item.getNodeName().equalsIgnoreCase("TipoPago")) {
                        String value = RedCLSXmlParser.secureGetNodeValue(item);
                        // "PAGO", ignoring case, is normalised to "Autorizacion"; any other value,
                        // including null, is stored as it is.
                        if (value != null && value.equalsIgnoreCase("PAGO")) {
                            getTransactionData().setType("Autorizacion");
                        } else {
                            getTransactionData().setType(value);
                        }
                    } else if (item.getNodeName().equalsIgnoreCase("Importe")) {
                        // The amount and currency are also copied into the DCC selection data as
                        // the original values, which creates that object even for non-DCC replies.
                        getTransactionData().setAmount(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setOriginalAmount(RedCLSXmlParser.secureGetNodeValue(item));

                    } else if (item.getNodeName().equalsIgnoreCase("Moneda")) {
                        getTransactionData().setCurrency(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setOriginalCurrency(RedCLSXmlParser.secureGetNodeValue(item));

                    } else if (item.getNodeName().equalsIgnoreCase("Tarjeta") || item.getNodeName().equalsIgnoreCase("TarjetaComercioRecibo")) {
                        getTransactionData().setCard(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("TarjetaClienteRecibo")) {
                        getTransactionData().setCardClient(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("MarcaTarjeta")) {
                        // One value fills both card type and brand.
                        getTransactionData().setCardType(RedCLSXmlParser.secureGetNodeValue(item));
                        getTransactionData().setCardBrand(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Token")) {
                        String variable = RedCLSXmlParser.secureGetNodeValue(item);
                        getTransactionData().setTokenRecurrente(variable);
                    } else if (item.getNodeName().equalsIgnoreCase("Tid")) {
                        getTransactionData().setTid(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("PuntosCaixa")) {
                        getTransactionData().setPuntosCX(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("PaisTarjeta")) {
                        getTransactionData().setCardCountry(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Caducidad")) {
                        getTransactionData().setExpiration(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Pedido")) {
                        getTransactionData().setOrder(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("IdentificadorRTS")) {
                        getTransactionData().setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("ReciboSoloCliente")) {
                        String reciboSoloString = RedCLSXmlParser.secureGetNodeValue(item);
                        // Boolean.parseBoolean gives true only for "true" ignoring case; null or
                        // any other text gives false.
                        boolean esSoloCliente = Boolean.parseBoolean(reciboSoloString);
                        getTransactionData().setReciboSoloCliente(esSoloCliente);
                    } else if (item.getNodeName().equalsIgnoreCase("Factura")) {
                        getTransactionData().setInvoice(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("FechaOperacion")) {
                        getTransactionData().setOperationDate(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase(TASA_CAMBIO)) {
                        // The exchange rate element alone is enough to mark the transaction as
                        // DCC.
                        getTransactionData().setDCC(true);
                        getTransactionData().setTasaDivisa(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("TitularTarjeta")) {
                        getTransactionData().setCardHolder(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Estado")) {
                        getTransactionData().setState(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Resultado")) {
                        getTransactionData().setResult(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("CodigoRespuesta")) {
                        // The response code is also stored as the authorisation number.
                        getTransactionData().setResponseCode(RedCLSXmlParser.secureGetNodeValue(item));
                        getTransactionData().setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("OperacionEMV")) {
                        String operacionEmv = RedCLSXmlParser.secureGetNodeValue(item);
                        // A missing value throws NullPointerException here, which the outer catch
                        // turns into status 1008; the same holds for every requireNonNull below.
                        getTransactionData().setEmvOperation(Objects.requireNonNull(operacionEmv));
                    } else if (item.getNodeName().equalsIgnoreCase("ResVerificacion")) {
                        getTransactionData().setResVerification(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("ContTrans")) {
                        getTransactionData().setContTrans(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("SecTarjeta")) {
                        getTransactionData().setSecTarjeta(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("IdApp")) {
                        getTransactionData().setIdApp(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("TaxFree")) {
                        String taxfreeString = RedCLSXmlParser.secureGetNodeValue(item);
                        boolean isTaxFree = Boolean.parseBoolean(taxfreeString);
                        getTransactionData().setTaxfree(isTaxFree);
                    } else if (item.getNodeName().equalsIgnoreCase("EtiquetaApp")) {
                        getTransactionData().setLabelApp(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("AutenticadoPorPin")) {
                        // Can be overwritten later by an AutenticadoPorPin inside Literales.
                        getTransactionData().setPinAuthenticated(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(item)));
                    } else if (item.getNodeName().equalsIgnoreCase("PanToken")) {
                        getTransactionData().setPanToken(RedCLSXmlParser.secureGetNodeValue(item));

                    } else if (item.getNodeName().equalsIgnoreCase("Pista1")) {
                        // Track values arrive hex-encoded and are decoded to text; any track
                        // element marks the card as private.
                        getTransactionData().setTarjetaPrivada(true);
                        String value = RedCLSXmlParser.secureGetNodeValue(item);
                        getTransactionData().setPista1(RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(value)));
                    } else if (item.getNodeName().equalsIgnoreCase("Pista2")) {
                        getTransactionData().setTarjetaPrivada(true);
                        String value = RedCLSXmlParser.secureGetNodeValue(item);
                        getTransactionData().setPista2(RedCLSiTPVPCUtils.hexToString(Objects.requireNonNull(value)));
                    } else if (item.getNodeName().equalsIgnoreCase("TarjetaPrivadaECI")) {
                        getTransactionData().setTarjetaPrivada(true);
                        String value = RedCLSXmlParser.secureGetNodeValue(item);
                        getTransactionData().setTipoTarjetaPrivada(Objects.requireNonNull(value));

                    } else if (item.getNodeName().equalsIgnoreCase("datosRespuestaECI")) {
                        // Nested block read one level deep; the numeric fields use
                        // Integer.parseInt, so a non-numeric value ends in status 1008.
                        NodeList datosEci = item.getChildNodes();
                        for (int j = 0; j < datosEci.getLength(); j++) {
                            Node subItemEci = datosEci.item(j);
                            if (subItemEci.getNodeName().equalsIgnoreCase("ModoCaptura")) {
                                String value = RedCLSXmlParser.secureGetNodeValue(subItemEci);
                                getTransactionData().setModoCaptura(Integer.parseInt(Objects.requireNonNull(value)));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("FormaResolucion")) {
                                String value = RedCLSXmlParser.secureGetNodeValue(subItemEci);
                                getTransactionData().setFormaResolucion(Integer.parseInt(Objects.requireNonNull(value)));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("CodigoActuacion")) {
                                getTransactionData().setCodActuacion(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("centroAutorizador")) {
                                getTransactionData().setCentroAutorizador(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("IdFUC")) {
                                getTransactionData().setIdFuc(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("CodigoCRA")) {
                                getTransactionData().setCRA(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("Fallback")) {
                                // Fallback is true whenever the element has a non-null value,
                                // whatever that value is.
                                getTransactionData().setFallback(RedCLSXmlParser.secureGetNodeValue(subItemEci) != null);
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("TipoTecnologia")) {
                                String value = RedCLSXmlParser.secureGetNodeValue(subItemEci);
                                getTransactionData().setTipoTecnologia(Integer.parseInt(Objects.requireNonNull(value)));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("ReferenciaOperacion")) {
                                getTransactionData().setReferenciaOperacion(RedCLSXmlParser.secureGetNodeValue(subItemEci));

                            } else if (subItemEci.getNodeName().equalsIgnoreCase("DatosSeguridad")) {
                                String value = RedCLSXmlParser.secureGetNodeValue(subItemEci);
                                // Security data is converted from hex text to raw bytes.
                                getTransactionData().setDatosSeguridad(CifradoUtil.hexToByteArray(Objects.requireNonNull(value)));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("DatosPinpad")) {
                                getTransactionData().setDatosPinpad(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("TipoAutenticacion")) {
                                String value = RedCLSXmlParser.secureGetNodeValue(subItemEci);
                                getTransactionData().setTipoAutenticacion(Integer.parseInt(Objects.requireNonNull(value)));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("MarcaTarjetaContactless")) {
                                getTransactionData().setMarcaTarjetaContactless(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("ExchangeRate")) {
                                // Unlike the top-level DCC tags, these two use getDccSelectionData
                                // directly, so they need the DCC object to exist already, which an
                                // earlier Importe or Moneda element ensures.
                                getTransactionData().getDccSelectionData().setExchangeRate(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            } else if (subItemEci.getNodeName().equalsIgnoreCase("MargenPorcentual")) {
                                getTransactionData().getDccSelectionData().setMargenPorcentual(RedCLSXmlParser.secureGetNodeValue(subItemEci));
                            }
                        }
                    } else if (item.getNodeName().equalsIgnoreCase("operacionAlipay")) {
                        getTransactionData().setAlipayOperation(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(item)));
                    } else if (item.getNodeName().equalsIgnoreCase("alipayTransId")) {
                        getTransactionData().setAlipayTransId(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("responseCodeAlipay")) {
                        getTransactionData().setResponseCodeAlipay(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("responseDescriptionAlipay")) {
                        getTransactionData().setResponseDescriptionAlipay(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("partnerTransId")) {
                        getTransactionData().setAlipayPartnerTransId(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("ARC")) {
                        getTransactionData().setArc(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("ImporteOriginal")) {
                        getOrCreateDccSelectionData().setOriginalAmount(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("MonedaOriginal")) {
                        getOrCreateDccSelectionData().setOriginalCurrency(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("ImporteDivisa")) {
                        // Each occurrence overwrites importeDivisa and importeEnDivisa, so those
                        // keep the last value.
                        getTransactionData().setDCC(true);
                        getTransactionData().setImporteDivisa(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setImporteEnDivisa(RedCLSXmlParser.secureGetNodeValue(item));
                        // The first ImporteDivisa is the amount in the card's currency; the name
                        // comes from NombreDivisa.
                        if (getOrCreateDccSelectionData().getCurrencyChangeAmount() == null) {
                            String importeDivisa = RedCLSXmlParser.secureGetNodeValue(item);
                            getOrCreateDccSelectionData().setCurrencyChangeAmount(importeDivisa);
                        }
                    } else if (item.getNodeName().equalsIgnoreCase("TasaDivisaSinComision")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setCurrencyRateWithOutCommission(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setTasaConversion(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("CodigoDivisa")) {
                        getTransactionData().setDCC(true);
                        getTransactionData().setMonedaDivisa(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setCodISODivisa(RedCLSXmlParser.secureGetNodeValue(item));
                        getOrCreateDccSelectionData().setCurrencyChangeCode(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("DecTasaDivisa")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setDecTasaConversion(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Banco")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setBanco(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("DiferencialCambio")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setDiferencialCambio(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("NombreDivisa")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setCurrencyChangeName(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("SimboloDivisa")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setCurrencyChangeSymbol(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if ((item.getNodeName().equalsIgnoreCase("PorcentajeComision")
                            || item.getNodeName().equalsIgnoreCase("PocentajeComision"))
                            && getOrCreateDccSelectionData().getPercentageCommission() == null) {
                        // The null test on the percentage sits in the else-if condition, so once a
                        // value is stored later PorcentajeComision or PocentajeComision nodes
                        // match no branch and are ignored. A node with a null value marks DCC but
                        // leaves room for a later one to fill the percentage.
                        getTransactionData().setDCC(true);
                        if (RedCLSXmlParser.secureGetNodeValue(item) != null) {
                            getOrCreateDccSelectionData().setPercentageCommission(RedCLSXmlParser.secureGetNodeValue(item));
                        }
                    } else if (item.getNodeName().equalsIgnoreCase("TasaDivisaConComision")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setCurrencyRateWithCommission(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("TasaDivisaSinComision")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setCurrencyRateWithOutCommission(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("NombreEntTermAct")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setNameEntTermAct(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("PorcentajeECB")) {
                        getTransactionData().setDCC(true);
                        // Only "true" ignoring case sets the flag; null gives false.
                        getOrCreateDccSelectionData().setPorcentajeECB(Boolean.parseBoolean(RedCLSXmlParser.secureGetNodeValue(item)));
                    } else if (item.getNodeName().equalsIgnoreCase("FechaValidezCambio")) {
                        getTransactionData().setDCC(true);
                        getOrCreateDccSelectionData().setFechaValidezCambio(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("OperContactLess")) {
                        // The string form of the contactless setter is used here, and a missing
                        // value ends in status 1008.
                        getTransactionData().setContactlessOperation(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(item)));
                    } else if (item.getNodeName().equalsIgnoreCase("tipoTasaAplicada")) {
                        getTransactionData().setRateApplied(RedCLSXmlParser.secureGetNodeValue(item));
                    } else if (item.getNodeName().equalsIgnoreCase("Literales")) {
                        // The lookup is document-wide through resp, not limited to this child, and
                        // the block is read only when exactly one Literales element exists in the
                        // whole reply.
                        NodeList literales = resp.getElementsByTagName("Literales");
                        if (literales.getLength() == 1) {
                            Node itemList = literales.item(0);
                            NodeList nodosLiterales = itemList.getChildNodes();
                            // Both lists are emptied first, so running this branch again replaces
                            // the lists rather than appending duplicates.
                            getTransactionData().getLiterals().clear();
                            getTransactionData().getRestLiterals().clear();
                            for (int littIndex = 0; littIndex < nodosLiterales.getLength(); littIndex++) {
                                Node literal = nodosLiterales.item(littIndex);
                                // Sets the PIN flag, keeps the text as the PIN literal and adds it
                                // to the general literal list, but not to restLiterals.
                                if (literal.getNodeName().equalsIgnoreCase("AutenticadoPorPin")) {
                                    getTransactionData().setPinAuthenticated(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(literal)));
                                    getTransactionData().setPinAuthenticatedLiteral(RedCLSXmlParser.secureGetNodeValue(literal));
                                    getTransactionData().getLiterals().add(RedCLSXmlParser.secureGetNodeValue(literal));
                                } else if (literal.getNodeName().equalsIgnoreCase("DatosDCC")) {
                                    NodeList DatosDCC = literal.getChildNodes();
                                    for (int nodeIndex = 0; nodeIndex < DatosDCC.getLength(); nodeIndex++) {
                                        Node datoDCC = DatosDCC.item(nodeIndex);
                                        if (datoDCC.getNodeName().equalsIgnoreCase("LinCambio")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinCambio(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinLitTrans")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinLitTrans(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinLitComision")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinLitComision(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinLitEntidad")) {
                                            getTransactionData().setDCC(true);
                                            // "#N#" marks a line break and becomes "\n"; a null
                                            // value becomes "" so the setter never receives null.
                                            String literalLinLitEntidad = RedCLSXmlParser.secureGetNodeValue(datoDCC) != null ? RedCLSXmlParser.secureGetNodeValue(datoDCC).replace("#N#", "\n") : "";
                                            getOrCreateDccSelectionData().setLiteralLinLitEntidad(literalLinLitEntidad);
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinLitInfCambio") || datoDCC.getNodeName().equalsIgnoreCase("LinLitInf")) {
                                            getTransactionData().setDCC(true);
                                            String literalLinLitInfCambio = RedCLSXmlParser.secureGetNodeValue(datoDCC) != null ? RedCLSXmlParser.secureGetNodeValue(datoDCC).replace("#N#", "\n") : "";
                                            getOrCreateDccSelectionData().setLiteralLinLitInfCambio(literalLinLitInfCambio);
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinMarca")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinMarca(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinMarkUp")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinMarkUp(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                        } else if (datoDCC.getNodeName().equalsIgnoreCase("LinLitDivisa")) {
                                            getTransactionData().setDCC(true);
                                            getOrCreateDccSelectionData().setLiteralLinLitDivisa(RedCLSXmlParser.secureGetNodeValue(datoDCC));
                                            // With no SimboloDivisa element seen before, the
                                            // currency literal doubles as the symbol.
                                            if (getOrCreateDccSelectionData().getCurrencyChangeSymbol() == null) {
                                                getOrCreateDccSelectionData().setCurrencyChangeSymbol(getOrCreateDccSelectionData().getLiteralLinLitDivisa());
                                            }
                                        }
                                    }
                                } else {
                                    // Plain literals go to both lists in document order; these
                                    // independent ifs check one node name each.
                                    if (literal.getNodeName().equalsIgnoreCase("Literal")) {
                                        String literal1 = RedCLSXmlParser.secureGetNodeValue(literal);
                                        getTransactionData().getRestLiterals().add(literal1);
                                        getTransactionData().getLiterals().add(literal1);
                                    }
                                    // Discount amount and original amount for the premia response
                                    // come from inside Literales, unlike the top-level
                                    // ImporteOriginal, which feeds the DCC data.
                                    if (literal.getNodeName().equalsIgnoreCase("DescuentoImporte")) {
                                        String literal1 = RedCLSXmlParser.secureGetNodeValue(literal);
                                        getTransactionData().getPremiaResponse().setDescuentoImporte(literal1);
                                    }

                                    if (literal.getNodeName().equalsIgnoreCase("ImporteOriginal")) {
                                        String literal1 = RedCLSXmlParser.secureGetNodeValue(literal);
                                        getTransactionData().getPremiaResponse().setImporteOriginal(literal1);
                                    }

                                    // Hands the child nodes to parsePremios, which replaces the
                                    // whole prize list of the premia response.
                                    if (literal.getNodeName().equalsIgnoreCase("Premios")) {
                                        NodeList premios = literal.getChildNodes();
                                        parsePremios(premios, getTransactionData().getPremiaResponse());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                //si no encuentra resultado operacion, busca mensaje de error
                NodeList lstError = resp.getElementsByTagName("Error");
                // Only the first Error element is read; with none, status stays 0 and msgKO is not
                // touched.
                if (lstError.getLength() > 0) {
                    Node error = lstError.item(0);
                    NodeList nodoError = error.getChildNodes();
                    String idError = "";
                    msgKO = "";
                    for (int i = 0; i < nodoError.getLength(); i++) {
                        Node item = nodoError.item(i);
                        if (item.getNodeName().equalsIgnoreCase("codigo")) {
                            // The code is stored as the transaction state whether or not it is
                            // numeric. For "<codigo>123</codigo><mensaje>x</mensaje>", state and
                            // status become 123 and msgKO "x".
                            idError = Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(item));
                            getTransactionData().setState(idError);

                        } else if (item.getNodeName().equalsIgnoreCase("mensaje")) {
                            msgKO = RedCLSXmlParser.secureGetNodeValue(item);
                        }
                    }
                    // A non-numeric code leaves status at 0 while the state still holds the code.
                    if (RedCLSiTPVPCUtils.isNumeric(idError)) {
                        setStatus(Integer.parseInt(idError));
                    }
                    // Without a mensaje child the message is the empty string set before the loop.
                    setMsgKO(msgKO);
                }
            }
        } catch (Exception ex) {
            // Every failure in this method, including the requireNonNull and parseInt cases above,
            // ends here with status 1008.
            Log.e("RedCLSOpCardResponse", "Exception generating DCC Response");
            setStatus(1008);
        }
    }

    /**
     * Builds a new prize list from the Premio children, matched case-sensitively, and stores it on
     * premiaResponse, then sets that response back on the transaction data. An empty NodeList
     * leaves the response with an empty list.
     */
    private void parsePremios(NodeList premios, RedCLSPremiaResponse premiaResponse) {
        List<RedCLSPremio> premioList = new ArrayList<>();
        for (int k = 0; k < premios.getLength(); k++) {
            Node premio = premios.item(k);
            // Created for every child node, but only those named exactly "Premio" are added, so
            // text and other nodes are dropped.
            RedCLSPremio tmpPremio = new RedCLSPremio();
            if (premio.getNodeName().equals("Premio")) {
                NamedNodeMap attributes = premio.getAttributes();
                int attrLen = attributes.getLength();
                // Attributes are read by exact name: tipo, posicionTicket and orden; any others
                // are ignored.
                for (int f = 0; f < attrLen; f++) {
                    Attr attr = (Attr) attributes.item(f);
                    String attrname = attr.getNodeName();
                    String attrval = attr.getNodeValue();
                    if (attrname.equals("tipo")) {
                        tmpPremio.setTipoPremio(attrval);
                    }
                    if (attrname.equals("posicionTicket")) {
                        tmpPremio.setPosicionTicketPremio(attrval);
                    }
                    if (attrname.equals("orden")) {
                        tmpPremio.setOrdenPremio(attrval);
                    }
                }
                NodeList subNodes = premio.getChildNodes();
                for (int j = 0; j < subNodes.getLength(); j++) {
                    Node subNode = subNodes.item(j);
                    if (subNode.getNodeName().equals("IdPremio")) {
                        String idPremio = RedCLSXmlParser.secureGetNodeValue(subNode);
                        tmpPremio.setIdPremio(idPremio);
                    }
                    if (subNode.getNodeName().equals("IdPromo")) {
                        String idPromo = RedCLSXmlParser.secureGetNodeValue(subNode);
                        tmpPremio.setIdPromo(idPromo);
                    }
                    if (subNode.getNodeName().equals("Unidades")) {
                        String unidades = RedCLSXmlParser.secureGetNodeValue(subNode);
                        tmpPremio.setUnidades(unidades);
                    }
                    // Comunicacion holds Linea elements, each with align and tipo attributes and
                    // texto children that carry fmt and font attributes.
                    if (subNode.getNodeName().equals("Comunicacion")) {
                        NodeList comunicacionChiildNodes = subNode.getChildNodes();
                        for (int z = 0; z < comunicacionChiildNodes.getLength(); z++) {
                            Node comNode = comunicacionChiildNodes.item(z);
                            if (comNode.getNodeName().equals("Linea")) {
                                NamedNodeMap comattrs = comNode.getAttributes();
                                RedCLSPremioLinea tmpLinea = new RedCLSPremioLinea();
                                int comattrLen = comattrs.getLength();
                                for (int x = 0; x < comattrLen; x++) {
                                    Attr attr = (Attr) comattrs.item(x);
                                    String comattrname = attr.getNodeName();
                                    String comattrval = attr.getNodeValue();
                                    if (comattrname.equals("align")) {
                                        tmpLinea.setAlignLinea(comattrval);
                                    }
                                    if (comattrname.equals("tipo")) {
                                        tmpLinea.setTipoLinea(comattrval);
                                    }
                                }

                                NodeList textos = comNode.getChildNodes();
                                // A fresh list for each Linea collects its texto nodes, matched
                                // ignoring case, in document order.
                                List<RedCLSPremioLineaTexto> listTextos = new ArrayList<>();
                                for (int y = 0; y < textos.getLength(); y++) {
                                    Node itemTexto = textos.item(y);
                                    if (itemTexto.getNodeName().equalsIgnoreCase("texto")) {
                                        RedCLSPremioLineaTexto tmpTexto = new RedCLSPremioLineaTexto(RedCLSXmlParser.secureGetNodeValue(itemTexto));
                                        NamedNodeMap textoAttrs = itemTexto.getAttributes();
                                        int textoAttrLen = textoAttrs.getLength();
                                        for (int xx = 0; xx < textoAttrLen; xx++) {
                                            Attr attr = (Attr) textoAttrs.item(xx);
                                            String attrvalx = attr.getNodeValue();
                                            if (attr.getNodeName().equals("fmt")) {
                                                tmpTexto.setFmt(attrvalx);
                                            }

                                            if (attr.getNodeName().equals("font")) {
                                                tmpTexto.setFont(attrvalx);
                                            }
                                        }

                                        listTextos.add(tmpTexto);
                                    }

                                    // The same list object is attached after each child node, so
                                    // the Linea ends up holding every texto collected; a Linea
                                    // with no child nodes never gets a list set here.
                                    tmpLinea.setListaTextos(listTextos);
                                }

                                // Lines are appended to the prize's existing list in document
                                // order.
                                tmpPremio.getLineas().add(tmpLinea);
                            }
                        }
                    }
                }

                premioList.add(tmpPremio);
            }
        }

        // Replaces any earlier prize list rather than merging with it.
        premiaResponse.setPremios(premioList);
        getTransactionData().setPremiaResponse(premiaResponse);
    }

    /**
     * Creates the DCC selection object the first time a DCC-related element needs it and returns
     * the same instance afterwards. It requires transactionData to be non-null, which holds on the
     * XML path.
     */
    private RedCLSDccSelectionData getOrCreateDccSelectionData() {
        if (getTransactionData().getDccSelectionData() == null) {
            getTransactionData().setDccSelectionData(new RedCLSDccSelectionData());
        }
        return getTransactionData().getDccSelectionData();
    }

    /**
     * The class loader of RedCLSTransactionData is passed so the Parcel can rebuild that type;
     * this read must match the writeParcelable in writeToParcel.
     */
    private void readFromParcel(Parcel in) {
        transactionData = in.readParcelable(RedCLSTransactionData.class.getClassLoader());
    }

    /**
     * 0 because this object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public RedCLSTransactionData getTransactionData() {
        return transactionData;
    }

    protected void setTransactionData(RedCLSTransactionData transactionData) {
        this.transactionData = transactionData;
    }

    /**
     * Transaction data is printed only when present, followed by status on its own line, and msgKO
     * only when it is non-null.
     */
    @Override
    public String toString() {
        StringBuilder retorno = new StringBuilder();
        if (transactionData != null) {
            retorno.append(transactionData.toString());
        }
        retorno.append("\n");
        retorno.append(" Status: ");
        retorno.append(getStatus());
        if (getMsgKO() != null) {
            retorno.append("\n");
            retorno.append(" msgKO: ");
            retorno.append(getMsgKO());
        }
        return retorno.toString();
    }

    /**
     * Writes only transactionData, the same single value readFromParcel reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transactionData, flags);
    }
}
