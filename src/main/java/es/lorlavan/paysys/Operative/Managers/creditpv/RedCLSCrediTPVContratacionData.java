package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * <b>Módulo de integración CrediTPV con Lorlavan.</b>
 *
 * Clase extendida de RedCLSCrediTPVConsultaData para gestionar la operativa de contratación de CrediTPV.
 *
 */
public class RedCLSCrediTPVContratacionData extends RedCLSCrediTPVConsultaData {

    /**
     * Número de cuotas que desea pagar
     */
    private String plazo;
    /**
     * Clave OTP correspondiente a la contratación solicitada
     */
    private String otp;

    /**
     * Constructor con todos los datos de la contratación
     * @param terminalData con los datos del terminal
     * @param nif NIF del cliente
     * @param amount importe de la compra
     * @param plazo de cuotas para el crediTPV
     * @param machineOTP clave OTP
     */
    public RedCLSCrediTPVContratacionData(RedCLSTerminalData terminalData, String nif, String amount, String plazo, String machineOTP) {
        super(terminalData, nif, amount);

        this.plazo = plazo;
        this.otp = machineOTP;
    }

    /**
     * Sobrecarga del método para obtener el XML de forma personalizada
     * @param context a utilizar
     * @return el XMl generado en formato String
     */
    @Override
    protected String generateXML(Context context) {
        String xml = "" +
                "<Consultas version='1.0'>\n" +
                "<comercio>#comercio</comercio>" +
                "<terminal>#terminal</terminal>" +
                "<dni>#dni</dni>" +
                "<importe>#importe</importe>" +
                "<plazo>#plazo</plazo>" +
                "<otp>#otp</otp>" +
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
                        .replaceAll("#plazo", xmlText(getPlazo()))
                        .replaceAll("#otp", xmlText(getOtp()))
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
     * Obtiene el plazo seleccionado por el cliente para la compra
     * @return el plazo seleccionado
     */
    public String getPlazo() {
        return plazo;
    }


    /**
     * Obtiene la clave OTP de la contratación
     * @return la clave OTP
     */
    public String getOtp() {
        return otp;
    }

}
