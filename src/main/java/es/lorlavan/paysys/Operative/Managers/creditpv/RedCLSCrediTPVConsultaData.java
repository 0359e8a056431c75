package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;

import es.lorlavan.paysys.Operative.Managers.RedCLSGenericOperativeData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * <b>Módulo de integración CrediTPV con Lorlavan.</b>
 *
 * Clase que extiende RedCLSGenericOperativeData que contiene los datos necesarios en la transacción
 * de consulta de CrediTPV.
 *
 * Sobreescribe el método generateXML para generar el XML necesario.
 */
public class RedCLSCrediTPVConsultaData extends RedCLSGenericOperativeData {

    /**
     * Importe de la compra que se va a realizar
     */
    private String amount;

    /**
     * NIF del cliente
     */
    private String nif;


    /**
     * Constructor con las gestion de los parametros comunes con @RedCLSGenericOperativeData y los
     * propios
     * @param terminalData con los datos del terminal
     * @param nif de la persona
     * @param amount con el importe
     */
    public RedCLSCrediTPVConsultaData(RedCLSTerminalData terminalData, String nif, String amount) {
        super(terminalData, 2);

        this.nif = nif;
        this.amount = amount;
    }


    /**
     * Sobrecarga el método para obtener el XML necesario para lanzar la consulta
     * @param context a utilizar
     * @return el String con el XML
     */
    @Override
    protected String generateXML(Context context) {
        String xml = "" +
                "<Consultas version='1.0'>\n" +
                "<comercio>#comercio</comercio>" +
                "<terminal>#terminal</terminal>" +
                "<dni>#dni</dni>" +
                "<importe>#importe</importe>" +
                "<timestamp>#timestamp</timestamp>" +
                "<firmaUnica>#firmaUnica</firmaUnica>" +
                "<firma>#firma</firma>" +
                "</Consultas>";

        CrediTPVTerminal secTerminal = new CrediTPVTerminal(getTerminalData());
        String firma = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{
                getTerminalData().getFuc(),
                getTerminalData().getTerminal(),
                getNif(),
                getTimestamp(),
                secTerminal.getSignatureKey()
        });

        xml =
                xml.replaceAll("#comercio", getTerminalData().getFuc())
                        .replaceAll("#terminal", getTerminalData().getTerminal())
                        .replaceAll("#importe", xmlText(getAmount()))
                        .replaceAll("#dni", xmlText(getNif()))
                        .replaceAll("#timestamp", getTimestamp())
                        .replaceAll("#firmaUnica", String.valueOf(getTerminalData().getFirmaUnica()))
                        .replaceAll("#firma", firma)
        ;

        return xml;
    }

    /**
     * Escapa un valor como texto XML para insertarlo en la plantilla
     * @param value valor a insertar
     * @return el valor escapado
     */
    private static String xmlText(String value) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(value));
    }


    //----------------------------------------------------------------------------/
    //------------GET - SET-METHODS-----------------------------------------------/


    /**
     * Obtiene el importe de la compra
     * @return el importe de la compra
     */
    public String getAmount() {
        return amount;
    }


    /**
     * Obtiene el NIF de la persona
     * @return el nif obtenido
     */
    public String getNif() {
        return nif;
    }




}
