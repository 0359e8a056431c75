/*
 * Holds the result of a CrediTPV loan contracting call, built in one of three ways: from the
 * server's XML reply, from a processing exception, or from an Android Parcel. The XML path runs
 * parseResponse once, in the constructor. It walks the root's children and fills the loan fields
 * from respuestaContratacion, the operation fields from resultadoOperacion, and the status and
 * message from Error. It records status 1021 on an unexpected node or a parse failure. The setters
 * for cuota, tae and comision divide numeric values by 100 as they store them, so their getters
 * return already-scaled strings. writeToParcel and readFromParcel share one fixed field order
 * after the base class's own fields, so a parcel round trip copies the stored values without
 * rescaling them.
 */
package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSGenericOperativeResponse;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * EN ESTA CLASE DEBEN QUEDAR PARSEADOS TODOS LOS DATOS QUE LLEGAN DE LA CONTRATACION DE PRESTAMO
 */

public class RedCLSCrediTPVContratacionResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Rebuilds an instance on the receiving side of a Parcel: super(p) consumes the base fields
     * first, then readFromParcel reads this class's eighteen strings in the same order
     * writeToParcel wrote them.
     */
    protected RedCLSCrediTPVContratacionResponse(Parcel p) {
        super(p);
        // Genera datos a partir del parcel. Respeta el orden con el que se ha generado en writeToParcel
        readFromParcel(p);
    }

    /**
     * Used when the request failed before any reply existed; every loan and operation field here
     * stays null, and only the base constructor receives the exception.
     */
    protected RedCLSCrediTPVContratacionResponse(RedCLSProcesoErroneoException e) {
        super(e);
    }

    /**
     * Parses the reply immediately, and field initializers such as className have already run once
     * super returns, so the log tag is set before parseResponse can use it.
     */
    protected RedCLSCrediTPVContratacionResponse(String responseXMLFromACS) {
        super(responseXMLFromACS);

        parseResponse();
    }

    private void setImporteAnticipo(String importeAnticipo) {
        this.importeAnticipo = importeAnticipo;
    }

    /**
     * Assigns fields directly rather than through the setters, so cuota, tae and comision, which
     * were scaled when parsed, are not divided by 100 a second time. Any change to this order must
     * be mirrored in writeToParcel, or each value lands in the wrong field.
     */
    private void readFromParcel(Parcel p) {
        this.importeAnticipo = p.readString();
        this.tipoInfo = p.readString();
        this.coste = p.readString();
        this.importeAbonado = p.readString();
        this.formaPago = p.readString();
        this.cuota = p.readString();
        this.tipoInteres = p.readString();
        this.tae = p.readString();
        this.nprestamo = p.readString();
        this.comision = p.readString();
        this.resto = p.readString();
        this.resultado = p.readString();
        this.estado = p.readString();
        this.comercio = p.readString();
        this.terminal = p.readString();
        this.fechaOperacion = p.readString();
        this.identificadorRTS = p.readString();
        this.pedido = p.readString();

    }

    private void setImporteAbonado(String importeAbonado) {
        this.importeAbonado = importeAbonado;
    }

    /**
     * Dispatches on node names case-insensitively; status and message are overwritten by each
     * later match, so the last relevant node processed decides them.
     */
    private void parseResponse() {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        InputStream inputStream;
        Document document;
        NodeList nodeList;

        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset; a null response throws here and is
            // caught below as a generic parse failure.
            inputStream = new ByteArrayInputStream(getResponse().getBytes());
            document = documentBuilder.parse(inputStream);
            // Only direct children of the root are checked here; each recognised section is then
            // read one level deeper by its own inner loop.
            nodeList = document.getDocumentElement().getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeName().equalsIgnoreCase("respuestaContratacion")) {
                    NodeList datosCrediTPV = nodeList.item(i).getChildNodes();

                    for (int j = 0; j < datosCrediTPV.getLength(); j++) {
                        Node node = datosCrediTPV.item(j);
                        // Denegada is tested on its own, outside the else-if chain below; its text
                        // goes into the message and, if numeric, becomes the status, e.g. text 57
                        // gives status 57 and message Transacción denegada 57.
                        if (node.getNodeName().equalsIgnoreCase("Denegada")) {
                            setMsgKO("Transacción denegada " + RedCLSXmlParser.secureGetNodeValue(node));
                            try {
                                setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(node)));
                            } catch (Exception e) {
                                // Non-numeric or missing text makes parseInt throw, which replaces
                                // the denial message and records status 1021 instead.
                                setMsgKO("La respuesta del servidor contiene un error");
                                setStatus(1021);
                            }
                        }
                        // Each known child name is copied through its setter; unknown names inside
                        // this section are ignored rather than treated as errors.
                        if (node.getNodeName().equalsIgnoreCase("importeAnticipo"))
                            this.setImporteAnticipo(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("tipoInfo"))
                            this.setTipoInfo(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("coste"))
                            this.setCoste(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("importeAbonado"))
                            this.setImporteAbonado(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("formaPago"))
                            this.setFormaPago(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("cuota"))
                            this.setCuota(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("tipoInteres"))
                            this.setTipoInteres(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("tae"))
                            this.setTae(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("nprestamo"))
                            this.setNprestamo(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("comision"))
                            this.setComision(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("resto"))
                            this.setResto(RedCLSXmlParser.secureGetNodeValue(node));
                    }
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("resultadoOperacion")) {
                    // Same pattern for the operation summary; these setters store the values
                    // unchanged.
                    NodeList datosResultado = nodeList.item(i).getChildNodes();

                    for (int j = 0; j < datosResultado.getLength(); j++) {
                        Node node = datosResultado.item(j);
                        if (node.getNodeName().equalsIgnoreCase("resultado"))
                            this.setResultado(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("estado"))
                            this.setEstado(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("comecio"))
                            this.setComercio(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("terminal"))
                            this.setTerminal(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("fechaOperacion"))
                            this.setFechaOperacion(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("identificadorRTS"))
                            this.setIdentificadorRTS(RedCLSXmlParser.secureGetNodeValue(node));
                        else if (node.getNodeName().equalsIgnoreCase("pedido"))
                            this.setPedido(RedCLSXmlParser.secureGetNodeValue(node));
                    }
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Error")) {
                    // Both start empty, so a missing codigo or mensaje still reaches the status
                    // and message logic below.
                    String codError = "";
                    String msgError = "";

                    NodeList datosError = nodeList.item(i).getChildNodes();

                    for (int j = 0; j < datosError.getLength(); j++) {
                        Node node = datosError.item(j);
                        if (node.getNodeName().equalsIgnoreCase("codigo"))
                            codError = RedCLSXmlParser.secureGetNodeValue(node);
                        else if (node.getNodeName().equalsIgnoreCase("mensaje"))
                            msgError = RedCLSXmlParser.secureGetNodeValue(node);
                    }

                    // A numeric codigo becomes the status directly; otherwise
                    // RedCLSErrorCodes.getErrorCodeFromName maps the code text to a status.
                    try {
                        //setear numero error :)
                        setStatus(Integer.parseInt(codError));
                    } catch (NumberFormatException e) {
                        setStatus(RedCLSErrorCodes.getErrorCodeFromName(codError));
                    }
                    setMsgKO(msgError);
                } else {
                    // Any root child other than the three expected names marks the reply malformed
                    // with status 1021, overwriting any status set by an earlier node.
                    Log.e(className, "Unexpected structure in XML - No encountered: respuestaContratacion");
                    setMsgKO("La respuesta del servidor contiene un error");
                    setStatus(1021);
                }
            }
        } catch (Exception e) {
            // Covers parser setup, malformed XML and null input alike; fields already filled
            // before the failure keep their values.
            Log.e(className, "Exception in parse response: " + e.getLocalizedMessage());
            setMsgKO("La respuesta del servidor contiene un error");
            setStatus(1021);
        }
    }

    private void setCoste(String coste) {
        this.coste = coste;
    }

    private void setResto(String resto) {
        this.resto = resto;
    }

    private void setTipoInfo(String tipoInfo) {
        this.tipoInfo = tipoInfo;
    }

    private void setTipoInteres(String tipoInteres) {
        this.tipoInteres = tipoInteres;
    }


    /**
     * cuota, tae and comision are the three fields passed through getComissionTAECuotaFormatted
     * when they are set.
     */
    private void setCuota(String cuota) {
        this.cuota = getComissionTAECuotaFormatted(cuota);
    }

    private void setNprestamo(String nprestamo) {
        this.nprestamo = nprestamo;
    }

    private void setTae(String tae) {
        this.tae = getComissionTAECuotaFormatted(tae);
    }

    private void setFormaPago(String formaPago) {
        this.formaPago = formaPago;
    }

    private void setComision(String comision) {
        this.comision = getComissionTAECuotaFormatted(comision);
    }

    /**
     * No file descriptors are written to the parcel, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Generación de datos para crear un objeto a partir del parcel
     */
    public static final Parcelable.Creator<RedCLSCrediTPVContratacionResponse> CREATOR
            = new Parcelable.Creator<RedCLSCrediTPVContratacionResponse>() {
        @Override
        public RedCLSCrediTPVContratacionResponse createFromParcel(final Parcel p) {
            // Android looks up this public static CREATOR by reflection when unparcelling; it
            // delegates to the Parcel constructor.
            return new RedCLSCrediTPVContratacionResponse(p);
        }

        @Override
        public RedCLSCrediTPVContratacionResponse[] newArray(final int size) {
            // Only allocates the array; its elements stay null until the caller fills them.
            return new RedCLSCrediTPVContratacionResponse[size];
        }
    };

    public String getComercio() {
        return comercio;
    }

    public String getComision() {
        return comision;
    }

    /**
     * Metodo que formatea el porcentage de comision/tae/cuota para ser mostrado en la interface
     */
    public String getComissionTAECuotaFormatted(String value) {
        // Divides by 100 and prints the result as a double, e.g. 350 becomes 3.5 and 1200 becomes
        // 12.0; null or non-numeric input makes Double.valueOf throw, and the input is then
        // returned unchanged.
        try {
            return String.valueOf((Double.valueOf(value) / 100));
        } catch (Exception e) {
            return value;
        }
    }

    public String getCoste() {
        return coste;
    }

    public String getCuota() {
        return cuota;
    }

    public String getEstado() {
        return estado;
    }

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public String getFormaPago() {
        return formaPago;
    }

    public String getIdentificadorRTS() {
        return identificadorRTS;
    }

    public String getImporteAbonado() {
        return importeAbonado;
    }

    public String getImporteAnticipo() {
        return importeAnticipo;
    }

    public String getNprestamo() {
        return nprestamo;
    }

    public String getPedido() {
        return pedido;
    }

    public String getResto() {
        return resto;
    }

    public String getResultado() {
        return resultado;
    }

    public String getTae() {
        return tae;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getTipoInfo() {
        return tipoInfo;
    }

    public String getTipoInteres() {
        return tipoInteres;
    }

    /**
     * Unlike the loan-field setters, the operation-result setters are public, so callers can
     * change these fields after parsing.
     */
    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setFechaOperacion(String fechaOperacion) {
        this.fechaOperacion = fechaOperacion;
    }

    public void setIdentificadorRTS(String identificadorRTS) {
        this.identificadorRTS = identificadorRTS;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Override
    public String toString() {
        // Appends the base class's message and status after the eighteen fields.
        final StringBuffer sb = new StringBuffer("RedCLSCrediTPVSimulacionResponse{");
        sb.append("importeAnticipo='").append(importeAnticipo).append('\'');
        sb.append(", tipoInfo='").append(tipoInfo).append('\'');
        sb.append(", coste='").append(coste).append('\'');
        sb.append(", importeAbonado='").append(importeAbonado).append('\'');
        sb.append(", formaPago='").append(formaPago).append('\'');
        sb.append(", cuota='").append(cuota).append('\'');
        sb.append(", tipoInteres='").append(tipoInteres).append('\'');
        sb.append(", tae='").append(tae).append('\'');
        sb.append(", nprestamo='").append(nprestamo).append('\'');
        sb.append(", comision='").append(comision).append('\'');
        sb.append(", resto='").append(resto).append('\'');
        sb.append(", resultado='").append(resultado).append('\'');
        sb.append(", estado='").append(estado).append('\'');
        sb.append(", comercio='").append(comercio).append('\'');
        sb.append(", terminal='").append(terminal).append('\'');
        sb.append(", fechaOperacion='").append(fechaOperacion).append('\'');
        sb.append(", identificadorRTS='").append(identificadorRTS).append('\'');
        sb.append(", pedido='").append(pedido).append('\'');
        sb.append(",ERROR MSG: '").append(getMsgKO()).append('\'');
        sb.append(",ERROR STATUS: '").append(getStatus()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Base fields go first, then these eighteen strings in exactly the order readFromParcel reads
     * them; a new field must be added to both methods at the same position.
     */
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        p.writeString(this.importeAnticipo);
        p.writeString(this.tipoInfo);
        p.writeString(this.coste);
        p.writeString(this.importeAbonado);
        p.writeString(this.formaPago);
        p.writeString(this.cuota);
        p.writeString(this.tipoInteres);
        p.writeString(this.tae);
        p.writeString(this.nprestamo);
        p.writeString(this.comision);
        p.writeString(this.resto);
        p.writeString(this.resultado);
        p.writeString(this.estado);
        p.writeString(this.comercio);
        p.writeString(this.terminal);
        p.writeString(this.fechaOperacion);
        p.writeString(this.identificadorRTS);
        p.writeString(this.pedido);
    }

    /**
     * Used as the log tag in parseResponse; it holds the runtime class name, so a subclass would
     * log under its own name.
     */
    private String className = getClass().getName();
    private String importeAnticipo = null;
    private String tipoInfo;
    private String coste;
    private String importeAbonado;
    private String formaPago;
    private String cuota;
    private String tipoInteres;
    private String tae;
    private String nprestamo;
    private String comision;
    private String resto;
    private String resultado;
    private String estado;
    private String comercio;
    private String terminal;
    private String fechaOperacion;
    private String identificadorRTS;
    private String pedido;


}
