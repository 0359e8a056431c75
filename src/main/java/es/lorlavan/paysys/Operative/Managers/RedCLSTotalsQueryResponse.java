/*
 * Turns the XML text of a totals query into typed totals that can be passed between Android
 * components. The string constructor hands the raw text to the base class and parses it at once.
 * The result is either a list of per-shift RedCLSTotalsTurno entries or, when the first child is
 * not a Turno, one set of totals kept directly on this object. An Error element or any other
 * structure instead sets a status code and an error message. parseGroup builds each
 * RedCLSTotalsGroup, and the Parcel methods write and read the shift list and, only when that list
 * is empty, the single totals block.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSTotalsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private String logTag=this.getClass().getName();
    /**
     * parseResponse fills this when the response is split into Turno elements. It stays empty when
     * the single totals block is used instead, and the Parcel methods test that emptiness.
     */
    private List<RedCLSTotalsTurno> turnos;
    private String date=null;
    private String currency=null;
    private String currency_format=null;
    private RedCLSTotalsGroup authorizations=null;
    private RedCLSTotalsGroup refunds=null;
    private RedCLSTotalsGroup preauthorizations=null;
    private RedCLSTotalsGroup confirmations=null;
    /**
     * Stays -1 when no total_neto or total_dto element was parsed.
     */
    private double netTotal=-1;
    private double dtoTotal=-1;


    protected RedCLSTotalsQueryResponse() {
    }

    /**
     * Parsing runs after the base constructor stores the text, because parseResponse reads it back
     * through getResponse().
     */
    protected RedCLSTotalsQueryResponse(String rspns) {
        super(rspns);
        parseResponse();
    }

    /**
     * The base class reads its own fields first, then readFromParcel reads this class's fields in
     * the order writeToParcel wrote them after super.writeToParcel.
     */
    protected RedCLSTotalsQueryResponse(Parcel p){
        super(p);
        readFromParcel(p);
    }

    protected RedCLSTotalsQueryResponse(RedCLSProcesoErroneoException e){
        super(e);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public String getDate() {
        return date;
    }
    public double getDtoTotal() {
        return dtoTotal;
    }

    public double getNetTotal() {
        return netTotal;
    }

    public List<RedCLSTotalsTurno> getTurnosList() {
        return turnos;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    private void setCurrencyFormat(String currencyFormat) {
            this.currency_format = currencyFormat;
    }

    protected void setDate(String date) {
        this.date = date;
    }

    protected void setDtoTotal(double dtoTotal)
    {
        this.dtoTotal = dtoTotal;
    }

    protected void setNetTotal(double netTotal)
    {
        this.netTotal = netTotal;
    }



    /**
     * Builds one group from an element such as Autorizaciones by scanning its direct children and
     * matching their names case-insensitively, skipping children it does not recognise. Each
     * matched value goes through the group's string setters, so a missing element leaves that
     * field at -1. The Marcas child is expanded into brands: each of its children becomes a brand
     * named after the element, and the brand's counts and amount are read from that element's own
     * children.
     */
    private static RedCLSTotalsGroup parseGroup(Node node){
        RedCLSTotalsGroup authorizations=new RedCLSTotalsGroup();
        NodeList children = node.getChildNodes();

        for (int j = 0; j < children.getLength(); j++){
            Node current = children.item(j);
            if(current.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AUTHORIZED_TRANSACTIONS))
                authorizations.setAuthorizedTransactions(RedCLSXmlParser.secureGetNodeValue(current));
            else if(current.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.REFUSED_TRANSACTIONS))
                authorizations.setRefusalsTransactions(RedCLSXmlParser.secureGetNodeValue(current));
            else if(current.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AMOUNT_AUTHORIZED))
                authorizations.setAmountAuthorizations(RedCLSXmlParser.secureGetNodeValue(current));
            else if(current.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.DTO_AUTHORIZATIONS))
                authorizations.setDtoAuthorizations(RedCLSXmlParser.secureGetNodeValue(current));
            else if (current.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.BRANDS)) {
                NodeList marcas = current.getChildNodes();
                List<RedCLSTotalsBrand> listaMarcas=new ArrayList<>();

                // The filter below keeps a brand when either count is above zero. For example, 0
                // authorized and 2 denied is kept, while 0 and 0 is dropped.
                for (int l = 0; l < marcas.getLength(); l++) {
                    Node brandNode = marcas.item(l);
                    String brandName=brandNode.getNodeName();
                    RedCLSTotalsBrand brand=new RedCLSTotalsBrand(brandName);
                    NodeList brandNodeChildren = brandNode.getChildNodes();
                    // Only direct children of the brand element are read, so a missing authorized
                    // or denied element leaves that count null.
                    for (int y = 0; y < brandNodeChildren.getLength(); y++) {
                        Node cbn = brandNodeChildren.item(y);
                        if(cbn.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AUTHORIZED_TRANSACTIONS))
                            brand.setNumAuthorizedTransactions(RedCLSXmlParser.secureGetNodeValue(cbn));
                        else if(cbn.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.REFUSED_TRANSACTIONS))
                            brand.setNumDeniedTransactions(RedCLSXmlParser.secureGetNodeValue(cbn));
                        else if(cbn.getNodeName().equalsIgnoreCase(RedCLSTotalsGroup.AMOUNT_AUTHORIZED))
                            brand.setAmountTransactionsAuthorized(RedCLSXmlParser.secureGetNodeValue(cbn));
                    }
                    // only brands with some activity are kept
                    if(Integer.valueOf(brand.getNumAuthorizedTransactions()) > 0 || Integer.valueOf(brand.getNumDeniedTransactions()) > 0)
                        listaMarcas.add(brand);
                }
                // Set after the loop, so a Marcas element whose brands all have zero counts yields
                // an empty list. Both counts must parse as integers, otherwise Integer.valueOf
                // throws and parseResponse reports the whole response as failed.
                authorizations.setRedCLSTotalsBrands(listaMarcas);
            }
        }
        // Returned even when none of the expected children were present; in that case every number
        // is -1 and the brand list is empty.
        return authorizations;
    }

    /**
     * Uses Double.parseDouble. Null or non-numeric text throws, which ends parsing in
     * parseResponse's catch.
     */
    private void parseDtoTotal(String nodeValue)
    {
        dtoTotal=Double.parseDouble(nodeValue);
    }

    /**
     * Builds one shift from the children of a Turno element. Every Totales child among them is
     * scanned with the same element names parseTotals uses, except codeNew, and the values go onto
     * the new turno rather than onto this object. If several Totales children are present, later
     * values overwrite earlier ones on the same turno.
     */
    private RedCLSTotalsTurno parseTurno(NodeList childs)
    {
        RedCLSTotalsTurno turno =new RedCLSTotalsTurno();
        for(int k=0; k < childs.getLength(); k++){

            if(childs.item(k).getNodeName().equalsIgnoreCase("Totales")) {

                NodeList totalesAK = childs.item(k).getChildNodes();
                for (int i = 0; i < totalesAK.getLength(); i++) {
                    Node current = totalesAK.item(i);
                    if (current.getNodeName().equalsIgnoreCase("fecha")) {
                        turno.setDate(RedCLSXmlParser.secureGetNodeValue(current));

                    } else if (current.getNodeName().equalsIgnoreCase("moneda")) {
                        turno.setCurrency(RedCLSXmlParser.secureGetNodeValue(current));
                    } else if (current.getNodeName().equalsIgnoreCase("formato_moneda")) {
                        turno.setCurrency_format(RedCLSXmlParser.secureGetNodeValue(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Autorizaciones")) {
                        turno.setAuthorizations(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Devoluciones")) {
                        turno.setRefunds(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("PreAutorizaciones")) {
                        turno.setPreauthorizations(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Confirmaciones")) {
                        turno.setConfirmations(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("total_neto")) {
                        // requireNonNull throws on a null value. That, or a non-numeric value,
                        // ends in parseResponse's catch with status 1010.
                        turno.setNetTotal(Double.valueOf(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(current))));
                    } else if (current.getNodeName().equalsIgnoreCase("total_dto")) {
                        turno.setDtoTotal(Double.valueOf(Objects.requireNonNull(RedCLSXmlParser.secureGetNodeValue(current))));
                    }
                }
            }
        }
        return turno;
    }

    private void parseNetTotal(String nodeValue)
    {
        netTotal=Double.parseDouble(nodeValue);
    }

    /**
     * Resets the shift list, parses the stored response text into a DOM tree and picks one of
     * three paths from the root's children: totals, an Error element, or anything else. Every
     * failure, including parser exceptions and runtime errors from the numeric setters, lands in
     * the final catch, which sets status 1010 and the generic communication error message.
     */
    private void parseResponse() {
        turnos =new ArrayList<>();
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        try {
            dbf = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject any document containing a DOCTYPE declaration. A
                // parser that does not know the feature throws ParserConfigurationException, and
                // parsing then goes on without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser without support for this feature
            }
            db = dbf.newDocumentBuilder();
            // Calling getBytes() without a charset encodes the text with the platform default
            // charset.
            InputStream in = new ByteArrayInputStream(getResponse().getBytes());
            Document doc = db.parse(in);
            NodeList nodeList = doc.getDocumentElement().getChildNodes();
            // getChildNodes counts text nodes too, so this branch needs the root to hold exactly
            // one node, the resultadoConsultaTotales element, with nothing beside it.
            if (nodeList.getLength()==1 && nodeList.item(0).getNodeName().equalsIgnoreCase("resultadoConsultaTotales")){
                NodeList childs = nodeList.item(0).getChildNodes();
                // Only the first child decides the layout: a Turno means per-shift totals,
                // anything else means a single Totales block. An empty resultadoConsultaTotales
                // makes item(0) return null, which throws and is reported through the catch as
                // status 1010.
                if(childs.item(0).getNodeName().equalsIgnoreCase("Turno")) {
                    for (int k = 0; k < childs.getLength();k++){
                        if(childs.item(k).getNodeName().equalsIgnoreCase("Turno")){
                            NodeList childsTurno=childs.item(k).getChildNodes();
                            for(int z=0;z<childsTurno.getLength();z++){
                                if(childsTurno.item(z).getNodeName().equalsIgnoreCase("Totales")){
                                    // One turno is added for each Totales child of this Turno, and
                                    // each call receives the whole child list of the Turno, not
                                    // just that Totales node.
                                    turnos.add(parseTurno(childsTurno));
                                }
                            }
                        }
                    }
                }else {
                    // In the single-block layout the values are stored directly on this object,
                    // and turnos stays empty.
                    parseTotals(childs);
                }
            } else if (nodeList.getLength()==1 && nodeList.item(0).getNodeName().equalsIgnoreCase("Error")){
                // An element missing from Error leaves its value as the empty string, so the
                // message still has three parts.
                NodeList childs = nodeList.item(0).getChildNodes();
                String codigo="";
                String mensaje="";
                String descripcion="";
                for (int j=0;j<childs.getLength();j++){
                    Node current = childs.item(j);
                    if(current.getNodeName().equalsIgnoreCase("codigo")){
                        codigo=RedCLSXmlParser.secureGetNodeValue(current);
                    } else if(current.getNodeName().equalsIgnoreCase("mensaje")){
                        mensaje=RedCLSXmlParser.secureGetNodeValue(current);
                    } else if(current.getNodeName().equalsIgnoreCase("descripcion")){
                        descripcion=RedCLSXmlParser.secureGetNodeValue(current);
                    }
                }
                // PAY022 maps to status 521, SOAP-TPVPC0002 or TPV-PC0957 to 33, and any other
                // code to 1021. For example, codigo "X", mensaje "m" and descripcion "d" give
                // status 1021 and the message "X : m : d".
                if ("PAY022".equals(codigo)){
                    setStatus(521);
                }
                else if ("SOAP-TPVPC0002".equals(codigo) || codigo.equals("TPV-PC0957")){
                    setStatus(33);
                }
                else setStatus(1021);
                setMsgKO(codigo+" : "+mensaje+" : "+descripcion);
            } else {
                // Any other root content, such as a single child with another name or more than
                // one child, gets the same status 1010 and message as a parse exception.
                Log.e(logTag, "Unexpected structure in XML - No encountered:resultadoConsultaTotales");
                setStatus(1010);
                setMsgKO("Se ha producido un error en la comunicaci\u00f3n con el webservice");
            }
        } catch (Exception e) {
                Log.e(logTag, "Exception in parse response: "+e.getLocalizedMessage());
                setStatus(1010);
                setMsgKO("Se ha producido un error en la comunicaci\u00f3n con el webservice");
        }
    }

    /**
     * Scans each Totales child and stores its values on this object, with a repeated element
     * overwriting the earlier value. Unlike parseTurno, it also reads codeNew, whose integer text
     * replaces the status; for example, a codeNew of "0" sets status 0.
     */
    private void parseTotals(NodeList childs)
    {
        for (int k = 0; k < childs.getLength(); k++) {

            if (childs.item(k).getNodeName().equalsIgnoreCase("Totales")) {

                NodeList totalesAK = childs.item(k).getChildNodes();
                for (int i = 0; i < totalesAK.getLength(); i++) {
                    Node current = totalesAK.item(i);
                    if (current.getNodeName().equalsIgnoreCase("fecha")) {
                        setDate(RedCLSXmlParser.secureGetNodeValue(current));

                    } else if (current.getNodeName().equalsIgnoreCase("moneda")) {
                        setCurrency(RedCLSXmlParser.secureGetNodeValue(current));
                    } else if (current.getNodeName().equalsIgnoreCase("formato_moneda")) {
                        this.setCurrencyFormat(RedCLSXmlParser.secureGetNodeValue(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Autorizaciones")) {
                        this.setAuthorizationsGroup(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Devoluciones")) {
                        this.setRefundsGroup(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("codeNew")) {
                        this.setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(current)));
                    } else if (current.getNodeName().equalsIgnoreCase("PreAutorizaciones")) {
                        setPreauthorizationsGroup(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("Confirmaciones")) {
                        setConfirmationsGroup(parseGroup(current));
                    } else if (current.getNodeName().equalsIgnoreCase("total_neto")) {
                        parseNetTotal(RedCLSXmlParser.secureGetNodeValue(current));
                    } else if (current.getNodeName().equalsIgnoreCase("total_dto")) {
                        parseDtoTotal(RedCLSXmlParser.secureGetNodeValue(current));
                    }
                }
            }
        }
    }

    /**
     * Must mirror writeToParcel after the base class part: three strings, then the shift list,
     * then the single totals block only when the list came back empty.
     */
    private void readFromParcel(Parcel parcel) {
        date=parcel.readString();
        currency=parcel.readString();
        currency_format=parcel.readString();
        List<RedCLSTotalsTurno> t=new ArrayList<>();
        parcel.readList(t,getClass().getClassLoader());
        turnos =t;
        // the single totals block is only present when there are no shifts
        if (turnos.size()==0){
            authorizations=parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
            refunds=parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
            preauthorizations=parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
            confirmations=parcel.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
            netTotal=parcel.readDouble();
            dtoTotal=parcel.readDouble();
        }
    }

    public static final Creator<RedCLSTotalsQueryResponse> CREATOR=new Creator<RedCLSTotalsQueryResponse>()
    {
        @Override public RedCLSTotalsQueryResponse createFromParcel(Parcel p) {
            return new RedCLSTotalsQueryResponse(p);
        }

        @Override public RedCLSTotalsQueryResponse[] newArray(int size) {
            return new RedCLSTotalsQueryResponse[size];
        }
    };

    private void setAuthorizationsGroup(RedCLSTotalsGroup authorizations)
    {
        this.authorizations = authorizations;
    }

    private void setConfirmationsGroup(RedCLSTotalsGroup confirmations)
    {
        this.confirmations = confirmations;
    }

    private void setPreauthorizationsGroup(RedCLSTotalsGroup preauth)
    {
        this.preauthorizations = preauth;
    }

    private void setRefundsGroup(RedCLSTotalsGroup refunds)
    {
        this.refunds = refunds;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Base fields go first because the Parcel constructor calls super(p) before
        // readFromParcel.
        super.writeToParcel(parcel, i);
        parcel.writeString(date);
        parcel.writeString(currency);
        parcel.writeString(this.currency_format);
        parcel.writeList(turnos);
        // The block is written only when there are no shifts, and readFromParcel tests the same
        // condition on the list it reads back, so both sides agree on whether these six values
        // follow. Null groups are written as null parcelables and come back as null.
        if (turnos.size()==0) {
            parcel.writeParcelable(authorizations, i);
            parcel.writeParcelable(refunds, i);
            parcel.writeParcelable(preauthorizations, i);
            parcel.writeParcelable(confirmations, i);
            parcel.writeDouble(netTotal);
            parcel.writeDouble(dtoTotal);
        }
    }


    public RedCLSTotalsGroup getAuthorizations()
    {
        return authorizations;
    }

    public RedCLSTotalsGroup getConfirmations()
    {
        return confirmations;
    }

    public RedCLSTotalsGroup getPreauthorizations()
    {
        return preauthorizations;
    }

    public RedCLSTotalsGroup getRefunds()
    {
        return refunds;
    }
}
