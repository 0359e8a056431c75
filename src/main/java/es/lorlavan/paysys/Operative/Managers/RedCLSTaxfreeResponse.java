/*
 * Turns the XML answer of the tax-free service into typed fields and a product list, and carries
 * that result across Android parcels. The String constructor hands the raw text to
 * RedCLSGenericOperativeResponse and then runs parseResponse. parseResponse reads getResponse(),
 * walks the children of a single resultadoOperacion element and fills the fields. Error answers
 * and parse failures set status 45 and a message through the inherited setters. writeToParcel and
 * the Parcel constructor must stay in step: superclass part first, then the same field order, then
 * the product list.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSTaxfreeProduct;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Taxfree response data class
 */
public class RedCLSTaxfreeResponse extends RedCLSGenericOperativeResponse implements Parcelable {


    /**
     * Empty response: every operative field stays null and products is the empty list from its
     * initializer. RedCLSTaxfreeManager starts from this object and replaces it only once the
     * service answer has arrived.
     */
    public RedCLSTaxfreeResponse() {
        super();
    }

    /**
     * Used by CREATOR. The superclass reads its own part first, then readFields reads this class's
     * values in the order writeToParcel wrote them.
     */
    protected RedCLSTaxfreeResponse(Parcel in) {
        super(in);
        readFields(in);
    }


    /**
     * Field initializers run after super returns and before parseResponse, so the list and values
     * that parseResponse sets are not overwritten afterwards.
     */
    public RedCLSTaxfreeResponse(String xmlResponse) {
        super(xmlResponse);
        parseResponse();
    }


    /**
     * Fills every field from the arguments except timestamp and firma, which stay null. The given
     * list replaces the default one and is stored as passed, not copied.
     */
    public RedCLSTaxfreeResponse(String comercio, String terminal, String nombre_comercio, String direccion, String localidad, String provincia, String cod_postal, String cif, String factura, String identificadorRTS, String fechaOperacion, String horaOperacion, String baseImponible, String cuota, String importe, String comisionIva, String importeDevolver, String paisTitular, List<RedCLSTaxfreeProduct> products) {
        this.comercio = comercio;
        this.terminal = terminal;
        this.nombreComercio = nombre_comercio;
        this.direccion = direccion;
        this.localidad = localidad;
        this.provincia = provincia;
        this.codPostal = cod_postal;
        this.cif = cif;
        this.factura = factura;
        this.fechaOperacion = fechaOperacion;
        this.horaOperacion = horaOperacion;
        this.baseImponible = baseImponible;
        this.cuota = cuota;
        this.importe = importe;
        this.comisionIva = comisionIva;
        this.importeDevolver = importeDevolver;
        this.paisTitular = paisTitular;
        this.identificadorRTS = identificadorRTS;

        this.products = products;
    }

    public RedCLSTaxfreeResponse(String comercio, String terminal, String nombre_comercio, String localidad, String provincia, String cod_postal, String cif, String factura, String identificadorRTS, String fechaOperacion, String baseImponible, String cuota, String importe, String comisionIva, String importeDevolver, String paisTitular, List<RedCLSTaxfreeProduct> products) {
        // Delegates to the full constructor with empty strings for direccion and horaOperacion.
        this(comercio, terminal, nombre_comercio, "", localidad, provincia, cod_postal, cif, factura, identificadorRTS, fechaOperacion,
                "", baseImponible, cuota, importe, comisionIva, importeDevolver, paisTitular, products);

    }


    /**
     * Parcelable factory that the platform looks up by name; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<RedCLSTaxfreeResponse> CREATOR = new Creator<RedCLSTaxfreeResponse>() {
        @Override
        public RedCLSTaxfreeResponse createFromParcel(Parcel in) {
            return new RedCLSTaxfreeResponse(in);
        }

        @Override
        public RedCLSTaxfreeResponse[] newArray(int size) {
            return new RedCLSTaxfreeResponse[size];
        }
    };


    /****************************************************************************************
     *
     * ATTRIBUTES
     *
     ****************************************************************************************/

    //Operative Data
    private String comercio;
    private String terminal;
    private String nombreComercio;
    private String direccion;
    private String localidad;
    private String provincia;
    private String codPostal;
    private String cif;
    private String factura;
    private String identificadorRTS;
    private String fechaOperacion;
    private String horaOperacion;
    private String baseImponible;
    private String cuota;
    private String importe;
    private String comisionIva;
    private String importeDevolver;
    private String paisTitular;
    private String timestamp;
    private String firma;
    /**
     * Starts empty, so readFields has a list to fill and toString has one to walk even when no
     * products were parsed.
     */
    private List<RedCLSTaxfreeProduct> products = new ArrayList<RedCLSTaxfreeProduct>();



    /****************************************************************************************
     *
     * TOOL METHODS
     *
     ****************************************************************************************/

    /**
     * Parse the xml result and save the parameters values
     */
    private void parseResponse() {
        // Resets the list so that a parse only ever yields the products of this answer.
        products = new ArrayList<RedCLSTaxfreeProduct>();
        //Init the result object
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        NodeList valoresResult = null;

        // Any exception inside this block ends in the catch at the bottom with status 45. That
        // covers malformed text as well as a null node reached through item(0).
        try {
            //Create a new instance of the factory of builders
            dbFactory = DocumentBuilderFactory.newInstance();
            //Reject DOCTYPE declarations where the parser supports it
            try {
                // If the parser rejects this feature, parsing goes on with the parser's default
                // settings.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                //Feature not supported by this parser
            }
            //Assigned a new builder
            dBuilder = dbFactory.newDocumentBuilder();
            //Here the XML is parsed in a DOM object.
            Document document = dBuilder.parse(new ByteArrayInputStream(getResponse().getBytes()));

            //Root element of the XML
            Element temp = document.getDocumentElement();

            //We obtain all the SON items
            valoresResult = temp.getChildNodes();
            int i;
            Node hijoAux;
            // This branch needs the root to have exactly one child node, named resultadoOperacion
            // in any case. DOM counts text nodes too, so whitespace or a line break between the
            // root tag and that element makes the length greater than one and sends the answer to
            // the else branch. A root whose only child is <resultadoOperacion> enters; the same
            // root with a newline before that child does not.
            if(valoresResult.getLength()==1 && valoresResult.item(0).getNodeName().equalsIgnoreCase("resultadoOperacion")) {
                //Loop where you look for the parameters.

                NodeList childs = valoresResult.item(0).getChildNodes();
                // Each child is matched by name, ignoring case. Unknown names, text nodes and
                // comments fail every test and are skipped.
                for (i = 0; i < childs.getLength(); i++) {

                    hijoAux = childs.item(i);

                    // This is a standalone if, not part of the chain below. A mensaje element sets
                    // the message here and then still runs through the remaining name checks, none
                    // of which match it.
                    if (hijoAux.getNodeName().equalsIgnoreCase("mensaje")) {
                        setMsgKO(RedCLSXmlParser.secureGetNodeValue(hijoAux));
                    }
                    // Any codigo element marks the response as failed with status 45; its value is
                    // not read.
                    if (hijoAux.getNodeName().equalsIgnoreCase("codigo")) {
                        setStatus(45);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("comercio")) {
                        // For scalar fields, a repeated element keeps the last value seen. Each
                        // value is taken through RedCLSXmlParser.secureGetNodeValue.
                        this.comercio = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("terminal")) {
                        this.terminal = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("nombre_comercio")) {
                        this.nombreComercio = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("direccion")) {
                        this.direccion = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("localidad")) {
                        this.localidad = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("provincia")) {
                        this.provincia = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("codPostal")) {
                        this.codPostal = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("cif")) {
                        this.cif = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("factura")) {
                        this.factura = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("fechaOperacion")) {
                        this.fechaOperacion = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("horaOperacion")) {
                        this.horaOperacion = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("baseImponible")) {
                        this.baseImponible = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("cuota")) {
                        this.cuota = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("importe")) {
                        this.importe = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("comisionIva")) {
                        this.comisionIva = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("importeDevolver")) {
                        this.importeDevolver = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("paisTitular")) {
                        this.paisTitular = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("timestamp")) {
                        this.timestamp = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("firma")) {
                        this.firma = RedCLSXmlParser.secureGetNodeValue(hijoAux);
                    } else if (hijoAux.getNodeName().equalsIgnoreCase("producto")) {

                        // Each producto element adds one product. descripcion, cantidad and iva
                        // come from attributes and default to "" when absent; the amount is the
                        // value secureGetNodeValue reads from the element. Example: <producto
                        // descripcion="Libro" cantidad="2" iva="4">12.50</producto> yields
                        // RedCLSTaxfreeProduct("Libro", "2", "4", "12.50") if secureGetNodeValue
                        // returns the element's text.
                        String descripcion = "";
                        String cantidad = "";
                        String iva = "";

                        NamedNodeMap attr = hijoAux.getAttributes();
                        int length = attr.getLength();
                        // Attribute names are compared ignoring case, and other attributes are
                        // ignored. A name cannot appear twice because XML does not allow duplicate
                        // attributes.
                        for (int j = 0; j < length; j++) {
                            Attr aux = (Attr) attr.item(j);
                            String name = aux.getNodeName();

                            if (name.equalsIgnoreCase("descripcion")) {
                                descripcion = aux.getNodeValue();
                            } else if (name.equalsIgnoreCase("cantidad")) {
                                cantidad = aux.getNodeValue();
                            } else if (name.equalsIgnoreCase("iva")) {
                                iva = aux.getNodeValue();
                            }


                        }
                        String importeP = RedCLSXmlParser.secureGetNodeValue(hijoAux);

                        // Products are appended in document order.
                        this.products.add(new RedCLSTaxfreeProduct(descripcion, cantidad, iva, importeP));
                    }


                }
            }else{
                // Reached when the root does not have a single resultadoOperacion child. Only the
                // first child is checked for an Error element. If the root has no children at all,
                // item(0) is null and this call throws, which the catch turns into status 45.
                if(valoresResult.item(0).getNodeName().equalsIgnoreCase("Error")){
                    NodeList childs = valoresResult.item(0).getChildNodes();
                    for (i = 0; i < childs.getLength(); i++) {

                        hijoAux = childs.item(i);

                        // Same handling as in the success branch: mensaje sets the message, codigo
                        // sets status 45, and other children are ignored.
                        if (hijoAux.getNodeName().equalsIgnoreCase("mensaje")) {
                            setMsgKO(RedCLSXmlParser.secureGetNodeValue(hijoAux));
                        }
                        if (hijoAux.getNodeName().equalsIgnoreCase("codigo")) {
                            setStatus(45);
                        }
                    }
                }
                // Logged for every answer that reaches this branch, including one that carried an
                // Error element.
                Log.e("RedCLSTaxfreeResponse", "Unexpected structure in XML - No encountered:resultadoOperacion");
            }
        } catch (Exception e) {
            // Parse failures are reported like service errors: status 45 plus a message that
            // carries the exception text.
            setStatus(45);
            setMsgKO("Exception in parse response: " + e.getLocalizedMessage());
            Log.e("RedCLSTaxfreeResponse", "Exception in parse response: " + e.getLocalizedMessage());
        }

    }

    /**
     * Reads back the values writeToParcel wrote after the superclass part, in exactly the same
     * order. Adding, removing or reordering a field on one side without the other shifts every
     * later value. timestamp and firma are not written, so they stay null after unparceling.
     */
    private void readFields(Parcel in) {
        comercio = in.readString();
        setTerminal(in.readString());
        nombreComercio = in.readString();
        setDireccion(in.readString());
        localidad = in.readString();
        provincia = in.readString();
        codPostal = in.readString();
        setCif(in.readString());
        factura = in.readString();
        fechaOperacion = in.readString();
        horaOperacion = in.readString();
        baseImponible = in.readString();
        cuota = in.readString();
        importe = in.readString();
        comisionIva = in.readString();
        importeDevolver = in.readString();
        paisTitular = in.readString();
        identificadorRTS = in.readString();
        // Fills the existing list, created by the field initializer, using this class's loader. It
        // pairs with writeList at the end of writeToParcel.
        in.readList(products, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // The parcel holds no special contents such as file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) before
        // readFields.
        super.writeToParcel(dest, flags);
        //Operative Data
        dest.writeString(getComercio());
        dest.writeString(getTerminal());
        dest.writeString(getNombre_comercio());
        dest.writeString(getDireccion());
        dest.writeString(getLocalidad());
        dest.writeString(getProvincia());
        dest.writeString(getCodPostal());
        dest.writeString(getCif());
        dest.writeString(getFactura());
        dest.writeString(getFechaOperacion());
        dest.writeString(getHoraOperacion());
        dest.writeString(getBaseImponible());
        dest.writeString(getCuota());
        dest.writeString(getImporte());
        dest.writeString(getComisionIva());
        dest.writeString(getImporteDevolver());
        dest.writeString(getPaisTitular());
        dest.writeString(getIdentificadorRTS());

        dest.writeList(getProducts());
    }




    /****************************************************************************************
     *
     * GETTERS
     *
     ****************************************************************************************/

    //Operative Data
    public String getBaseImponible() {
        return baseImponible;
    }

    public String getCif() {
        return cif;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public String getComercio() {
        return comercio;
    }

    public String getComisionIva() {
        return comisionIva;
    }

    public String getCuota() {
        return cuota;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getFactura() {
        return factura;
    }

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public String getHoraOperacion() {
        return horaOperacion;
    }

    public String getIdentificadorRTS() {
        return identificadorRTS;
    }

    public String getImporte() {
        return importe;
    }

    public String getImporteDevolver() {
        return importeDevolver;
    }

    public String getLocalidad() {
        return localidad;
    }

    /**
     * Returns nombreComercio; the getter keeps the underscore spelling used by the constructor
     * parameters.
     */
    public String getNombre_comercio() {
        return nombreComercio;
    }

    public String getPaisTitular() {
        return paisTitular;
    }

    /**
     * Returns the live list, so additions made through it reach writeToParcel and toString.
     */
    public List<RedCLSTaxfreeProduct> getProducts() {
        return products;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getTerminal() {
        return terminal;
    }

    /**
     * Only cif, direccion and terminal have setters. readFields uses them for those three fields
     * and assigns the others directly.
     */
    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Override
    public String toString() {
        // Product texts are joined with no separator. The output puts PRODUCTOS= straight after
        // the firma value, with no comma.
        String products = "";
        for(RedCLSTaxfreeProduct p: this.products){
            products += p.toString();
        }

        return "RedCLSTaxfreeResponse{" +
                "comercio='" + comercio + '\'' +
                ", terminal='" + terminal + '\'' +
                ", factura='" + factura + '\'' +
                ", identificadorRTS='" + identificadorRTS + '\'' +
                ", fechaOperacion='" + fechaOperacion + '\'' +
                ", horaOperacion='" + horaOperacion + '\'' +
                ", baseImponible='" + baseImponible + '\'' +
                ", cuota='" + cuota + '\'' +
                ", importe='" + importe + '\'' +
                ", comisionIva='" + comisionIva + '\'' +
                ", importeDevolver='" + importeDevolver + '\'' +
                ", paisTitular='" + paisTitular + '\'' +
                ", nombre_comercio='" + nombreComercio + '\'' +
                ", direccion='" + direccion + '\'' +
                ", localidad='" + localidad + '\'' +
                ", provincia='" + provincia + '\'' +
                ", codPostal='" + codPostal + '\'' +
                ", cif='" + cif + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", firma='" + firma + '\'' +
                "PRODUCTOS= " + products +
                '}';
    }
}
