package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSGenericOperativeResponse;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>Módulo de integración CrediTPV con Lorlavan.</b>
 *
 * Clase que extiende RedCLSGenericOperativeResponse que contiene los datos obtenidos de la operativa
 * de consulta, con ella se extraen los datos del XML retornado.
 *
 */
public class RedCLSCrediTPVConsultaResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Importe de la consulta generada
     */
    private String amount = null;
    /**
     * Información del tipo de respuesta
     */
    private String tipoInfo;
    /**
     * Información del plazo 1 de la consulta
     */
    private String plazo1;
    /**
     * Información de la cuota 1 de la consulta
     */
    private String cuota1;
    /**
     * Información de la comisión 1 de la consulta
     */
    private String comision1;
    /**
     * Información de la TAE 1 de la consulta
     */
    private String tae1;

    /**
     * Información del plazo 2 de la consulta
     */
    private String plazo2;
    /**
     * Información de la cuota 2 de la consulta
     */
    private String cuota2;
    /**
     * Información de la comisión 2 de la consulta
     */
    private String comision2;
    /**
     * Información de la TAE 2 de la consulta
     */
    private String tae2;

    /**
     * Información del plazo 3 de la consulta
     */
    private String plazo3;
    /**
     * Información de la cuota 3 de la consulta
     */
    private String cuota3;
    /**
     * Información de la comisión 3 de la consulta
     */
    private String comision3;
    /**
     * Información de la TAE 3 de la consulta
     */
    private String tae3;

    /**
     * Información del plazo 4 de la consulta
     */
    private String plazo4;
    /**
     * Información de la cuota 4 de la consulta
     */
    private String cuota4;
    /**
     * Información de la comisión 4 de la consulta
     */
    private String comision4;
    /**
     * Información de la TAE 4 de la consulta
     */
    private String tae4;

    /**
     * TAG asignado a la clase
     */
    private String TAG = this.getClass().getName();


    /**
     * Constructor que utiliza el proceso erroneo
     *
     * @param iException excepción del proceso
     */
    protected RedCLSCrediTPVConsultaResponse(RedCLSProcesoErroneoException iException) {
        super(iException); //Pasa la excepción al constructor de la clase padre.

    }

    /**
     * Constructor que utiliza String con la respuesta del servidor en string, para extraer los datos
     * de la consulta.
     *
     * @param iResponse respuesta del servidor
     */
    protected RedCLSCrediTPVConsultaResponse(String iResponse) {
        super(iResponse); //Pasa la respuesta al constructor de la clase padre.

        parseResponse();
    }

    /**
     * Constructor que reconstruye la respuesta desde un Parcel
     *
     * @param in parcel de origen
     */
    protected RedCLSCrediTPVConsultaResponse(Parcel in) {
        super(in);

        readFromParcel(in);
    }

    /**
     * Lee las variables de la respuesta de la operativa
     */
    private void parseResponse() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // El parser no admite la opción; al menos no se expanden entidades
            dbf.setExpandEntityReferences(false);
        }
        NodeList nodeResponse;
        try {
            Document docResponse = dbf.newDocumentBuilder().parse(
                    new ByteArrayInputStream(getResponse().getBytes()));

            nodeResponse = docResponse.getDocumentElement().getChildNodes();

            //--------------------------------------------------------------/
            if (nodeResponse.item(0).getNodeName().equalsIgnoreCase("respuestaConsulta")) { //Procesar mensaje de respuesta

                NodeList nodeRespuesta = nodeResponse.item(0).getChildNodes();
                for (int i = 0; i < nodeRespuesta.getLength(); i++) {
                    Node nodeParam = nodeRespuesta.item(i);
                    if (nodeParam.getNodeName().equalsIgnoreCase("ErrorImporte")) {
                        setMsgKO(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                        setStatus(705);
                    }
                    if (nodeParam.getNodeName().equalsIgnoreCase("Denegada")) {
                        setMsgKO("Transacción denegada "+RedCLSXmlParser.secureGetNodeValue(nodeParam));
                        try {
                            setStatus(Integer.parseInt(RedCLSXmlParser.secureGetNodeValue(nodeParam)));
                        }catch(Exception e){
                            setMsgKO("La respuesta del servidor contiene un error");
                            setStatus(1021);
                        }
                    }
                    if (nodeParam.getNodeName().equalsIgnoreCase("importe")) {
                        setAmount(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("tipoInfo")) {
                        setTipoInfo(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("plazo1")) {
                        setPlazo1(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("cuota1")) {
                        setCuota1(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("tae1")) {
                        setTae1(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("comision1")) {
                        setComision1(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("plazo2")) {
                        setPlazo2(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("cuota2")) {
                        setCuota2(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("tae2")) {
                        setTae2(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("comision2")) {
                        setComision2(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("plazo3")) {
                        setPlazo3(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("cuota3")) {
                        setCuota3(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("tae3")) {
                        setTae3(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("comision3")) {
                        setComision3(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("plazo4")) {
                        setPlazo4(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("cuota4")) {
                        setCuota4(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("tae4")) {
                        setTae4(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("comision4")) {
                        setComision4(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                    }

                }
            } else if(nodeResponse.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")){
                NodeList nodeRespuesta = nodeResponse.item(0).getChildNodes();

                for (int i = 0; i < nodeRespuesta.getLength(); i++) {
                    Node nodeParam = nodeRespuesta.item(i);
                    if (nodeParam.getNodeName().equalsIgnoreCase("Error")) {
                        setMsgKO(RedCLSXmlParser.secureGetNodeValue(nodeParam));
                        setStatus(1021);
                    }
                }
            }
            else if (nodeResponse.item(0).getNodeName().equalsIgnoreCase("Error")) { //Procesar mensaje de error

                NodeList nodeRespuesta = nodeResponse.item(0).getChildNodes();
                String msg = "";
                String error = "";
                for (int i = 0; i < nodeRespuesta.getLength(); i++) {
                    Node nodeParam = nodeRespuesta.item(i);
                    if (nodeParam.getNodeName().equalsIgnoreCase("codigo")) {
                        error = RedCLSXmlParser.secureGetNodeValue(nodeParam);
                    } else if (nodeParam.getNodeName().equalsIgnoreCase("mensaje")) {
                        msg = RedCLSXmlParser.secureGetNodeValue(nodeParam);
                    }
                }

                setStatus(Integer.parseInt(error));
                setMsgKO(msg);
            }
            else { //Estructura desconocida
                Log.e(TAG, "Unexpected structure in XML - No encountered: " + nodeResponse.item(0).getNodeName());
                setMsgKO("La respuesta del servidor contiene un error");
                setStatus(1021);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in parse response: " + e.getLocalizedMessage());
            setMsgKO("La respuesta del servidor contiene un error");
            setStatus(1021);
        }
    }

    /**
     * Método implementado para el descriptor de contenido, en caso de no establecer ninguno
     *
     * @return flags contenidos
     */
    @Override
    public int describeContents() {
        return 0; //Si no añades ningún flag esto devolverá 0
    }


    /**
     * Método implementado para escribir en un parcel, desde el padre incluimos ahora los getters
     * de esta clase.
     *
     * @param dest  parcel padre
     * @param flags contiene
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags); //Invoca el writeToParcel del padre

        dest.writeString(getAmount());
        dest.writeString(getTipoInfo());
        dest.writeString(getPlazo1());
        dest.writeString(getPlazo2());
        dest.writeString(getPlazo3());
        dest.writeString(getPlazo4());
        dest.writeString(getCuota1());
        dest.writeString(getCuota2());
        dest.writeString(getCuota3());
        dest.writeString(getCuota4());
        dest.writeString(getTae1());
        dest.writeString(getTae2());
        dest.writeString(getTae3());
        dest.writeString(getTae4());
        dest.writeString(getComision1());
        dest.writeString(getComision2());
        dest.writeString(getComision3());
        dest.writeString(getComision4());

    }

    /**
     * Método para leer del Parcel creado anteriormente
     *
     * @param in from padre
     *           <p/>
     *           Lee por orden los datos del Parcel hasta leer
     *           todos los datos del parcel. Los valores ya están formateados,
     *           por eso se asignan directamente.
     */
    private void readFromParcel(Parcel in) {
        setAmount(in.readString());
        setTipoInfo(in.readString());
        plazo1 = in.readString();
        plazo2 = in.readString();
        plazo3 = in.readString();
        plazo4 = in.readString();
        cuota1 = in.readString();
        cuota2 = in.readString();
        cuota3 = in.readString();
        cuota4 = in.readString();
        tae1 = in.readString();
        tae2 = in.readString();
        tae3 = in.readString();
        tae4 = in.readString();
        comision1 = in.readString();
        comision2 = in.readString();
        comision3 = in.readString();
        comision4 = in.readString();

    }

    /**
     * CREATOR que permite crear elementos y arrays de esta respuesta desde un Parcel.
     */
    public static final Parcelable.Creator<RedCLSCrediTPVConsultaResponse> CREATOR = new Parcelable.Creator<RedCLSCrediTPVConsultaResponse>() {

        /**
         * Método que se ejecuta para crear el objeto y retornarlo
         * @param in from parcel
         * @return from parcel
         */
        @Override
        public RedCLSCrediTPVConsultaResponse createFromParcel(Parcel in) {
            return new RedCLSCrediTPVConsultaResponse(in);
        }

        /**
         * Método utilizado para crear un array de respuestas
         * @param size tamaño del array
         * @return el array de respuestas
         */
        @Override
        public RedCLSCrediTPVConsultaResponse[] newArray(int size) {
            return new RedCLSCrediTPVConsultaResponse[size];
        }
    };


    //----------------------------------------------------------------------------/
    //------------GET - SET-METHODS-----------------------------------------------/


    /**
     * Divide entre 100 la comisión, TAE o cuota recibida en el XML; si no es numérica se devuelve tal cual
     *
     * @param value con el importe
     * @return el importe tratado
     */
    public String getComissionTAECuotaFormatted(String value){
        try{
            value = ( Double.valueOf(value)/100) + "";
        }catch(Exception e){}

        return value;
    }


    /**
     * Obtiene el importe de la compra
     * @return el importe de la compra
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Obtiene el tipo de información de la consulta
     * @return el tipo de información de la consulta
     */
    public String getTipoInfo() {
        return tipoInfo;
    }


    /**
     * Obtiene la información del plazo 1 de la consulta
     * @return plazo 1 de la consulta
     */
    public String getPlazo1() {
        return plazo1;
    }
    /**
     * Obtiene la información de la cuota 1 de la consulta
     * @return cuota 1 de la consulta
     */
    public String getCuota1() {
        return cuota1;
    }
    /**
     * Obtiene la comisión de la cuota 1 de la consulta
     * @return comisión de la cuota 1 de la consulta
     */
    public String getComision1() {
        return comision1;
    }
    /**
     * Obtiene el TAE de la cuota 1 de la consulta
     * @return TAE de la cuota 1 de la consulta
     */
    public String getTae1() {
        return tae1;
    }

    /**
     * Obtiene la información del plazo 2 de la consulta
     * @return plazo 2 de la consulta
     */
    public String getPlazo2() {
        return plazo2;
    }
    /**
     * Obtiene la información de la cuota 2 de la consulta
     * @return cuota 2 de la consulta
     */
    public String getCuota2() {
        return cuota2;
    }
    /**
     * Obtiene la comisión de la cuota 2 de la consulta
     * @return comisión de la cuota 2 de la consulta
     */
    public String getComision2() {
        return comision2;
    }
    /**
     * Obtiene el TAE de la cuota 2 de la consulta
     * @return TAE de la cuota 2 de la consulta
     */
    public String getTae2() {
        return tae2;
    }


    /**
     * Obtiene la información del plazo 3 de la consulta
     * @return plazo 3 de la consulta
     */
    public String getPlazo3() {
        return plazo3;
    }
    /**
     * Obtiene la información de la cuota 3 de la consulta
     * @return cuota 3 de la consulta
     */
    public String getCuota3() {
        return cuota3;
    }
    /**
     * Obtiene la comisión de la cuota 3 de la consulta
     * @return comisión de la cuota 3 de la consulta
     */
    public String getComision3() {
        return comision3;
    }
    /**
     * Obtiene el TAE de la cuota 3 de la consulta
     * @return TAE de la cuota 3 de la consulta
     */
    public String getTae3() {
        return tae3;
    }

    /**
     * Obtiene la información del plazo 4 de la consulta
     * @return plazo 4 de la consulta
     */
    public String getPlazo4() {
        return plazo4;
    }
    /**
     * Obtiene la información de la cuota 4 de la consulta
     * @return cuota 4 de la consulta
     */
    public String getCuota4() {
        return cuota4;
    }
    /**
     * Obtiene la comisión de la cuota 4 de la consulta
     * @return comisión de la cuota 4 de la consulta
     */
    public String getComision4() {
        return comision4;
    }
    /**
     * Obtiene el TAE de la cuota 4 de la consulta
     * @return TAE de la cuota 4 de la consulta
     */
    public String getTae4() {
        return tae4;
    }



    //----------------------------------------------------------------------------/
    //-------------SET METHODS----------------------------------------------------/

    /**
     * Establece el importe
     * @param amount con el importe del crediTPV
     */
    protected void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Indica el tipo de información de la consulta
     * @param tipoInfo con el tipo de información
     */
    public void setTipoInfo(String tipoInfo) {
        this.tipoInfo = tipoInfo;
    }


    /**
     * Setea el plazo 1
     * @param plazo1 para el plazo 1
     */
    public void setPlazo1(String plazo1) {
        this.plazo1 = plazo1;
    }
    /**
     * Setea la cuota 1 de la consulta dividida entre 100
     * @param cuota1 con la cuota 1 de la consulta crediTPV
     */
    public void setCuota1(String cuota1) {
        this.cuota1 =  getComissionTAECuotaFormatted(cuota1);
    }
    /**
     * Setea la comisión de la cuota 1 de la consulta dividida entre 100
     * @param comision1 con la comisión 1 de la consulta crediTPV
     */
    public void setComision1(String comision1) {
        this.comision1 =  getComissionTAECuotaFormatted(comision1);
    }
    /**
     * Setea el TAE1 dividido entre 100
     * @param tae1 con el TAE1 obtenido en la consuta
     */
    public void setTae1(String tae1) {
        this.tae1 =  getComissionTAECuotaFormatted(tae1);
    }

    /**
     * Setea el plazo 2
     * @param plazo2 para el plazo 2
     */
    public void setPlazo2(String plazo2) {
        this.plazo2 = plazo2;
    }
    /**
     * Setea la cuota 2 de la consulta dividida entre 100
     * @param cuota2 con la cuota 2 de la consulta crediTPV
     */
    public void setCuota2(String cuota2) {
        this.cuota2 =  getComissionTAECuotaFormatted(cuota2);
    }
    /**
     * Setea la comisión de la cuota 2 de la consulta dividida entre 100
     * @param comision2 con la comisión 2 de la consulta crediTPV
     */
    public void setComision2(String comision2) {
        this.comision2 =  getComissionTAECuotaFormatted(comision2);
    }
    /**
     * Setea el TAE2 dividido entre 100
     * @param tae2 con el TAE2 obtenido en la consuta
     */
    public void setTae2(String tae2) {
        this.tae2 =  getComissionTAECuotaFormatted(tae2);
    }


    /**
     * Setea el plazo 3
     * @param plazo3 para el plazo 3
     */
    public void setPlazo3(String plazo3) {
        this.plazo3 = plazo3;
    }
    /**
     * Setea la cuota 3 de la consulta dividida entre 100
     * @param cuota3 con la cuota 3 de la consulta crediTPV
     */
    public void setCuota3(String cuota3) {
        this.cuota3 =  getComissionTAECuotaFormatted(cuota3);
    }
    /**
     * Setea la comisión de la cuota 3 de la consulta dividida entre 100
     * @param comision3 con la comisión 3 de la consulta crediTPV
     */
    public void setComision3(String comision3) {
        this.comision3 =  getComissionTAECuotaFormatted(comision3);
    }
    /**
     * Setea el TAE3 dividido entre 100
     * @param tae3 con el TAE3 obtenido en la consuta
     */
    public void setTae3(String tae3) {
        this.tae3 =  getComissionTAECuotaFormatted(tae3);
    }


    /**
     * Setea el plazo 4
     * @param plazo4 para el plazo 4
     */
    public void setPlazo4(String plazo4) {
        this.plazo4 = plazo4;
    }
    /**
     * Setea la cuota 4 de la consulta dividida entre 100
     * @param cuota4 con la cuota 4 de la consulta crediTPV
     */
    public void setCuota4(String cuota4) {
        this.cuota4 =  getComissionTAECuotaFormatted(cuota4);
    }
    /**
     * Setea la comisión de la cuota 4 de la consulta dividida entre 100
     * @param comision4 con la comisión 4 de la consulta crediTPV
     */
    public void setComision4(String comision4) {
        this.comision4 =  getComissionTAECuotaFormatted(comision4);
    }
    /**
     * Setea el TAE4 dividido entre 100
     * @param tae4 con el TAE4 obtenido en la consuta
     */
    public void setTae4(String tae4) {
        this.tae4 =  getComissionTAECuotaFormatted(tae4);
    }


    @Override
    public String toString() {
        return "RedCLSCrediTPVConsultaResponse{" +
                "TAG='" + TAG + '\'' +
                ", amount='" + getAmount() + '\'' +
                ", tipoInfo='" + getTipoInfo() + '\'' +
                ", plazo1='" + getPlazo1() + '\'' +
                ", cuota1='" + getCuota1() + '\'' +
                ", comision1='" + getComision1() + '\'' +
                ", tae1='" + getTae1() + '\'' +
                ", plazo2='" + getPlazo2() + '\'' +
                ", cuota2='" + getCuota2() + '\'' +
                ", comision2='" + getComision2() + '\'' +
                ", tae2='" + getTae2() + '\'' +
                ", plazo3='" + getPlazo3() + '\'' +
                ", cuota3='" + getCuota3() + '\'' +
                ", comision3='" + getComision3() + '\'' +
                ", tae3='" + getTae3() + '\'' +
                ", plazo4='" + getPlazo4() + '\'' +
                ", cuota4='" + getCuota4() + '\'' +
                ", comision4='" + getComision4() + '\'' +
                ", tae4='" + getTae4() + '\'' +
                ",ERROR MSG: '" + getMsgKO()+'\''+
                ",ERROR STATUS: '" + getStatus()+'\'' +
                '}';
    }
}
