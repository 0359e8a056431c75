package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * Clase con los datos necesarios para realizar una simulacion de prestamo creditpv
 */

public class RedCLSCrediTPVSimulacionData extends RedCLSCrediTPVConsultaData {

    /**
     * Plazo del prestamo a simular
     */
    private String plazo ;

    /**
     * @param terminalData datos del terminal
     * @param nif NIF del cliente
     * @param importe Importe para la consulta
     * @param plazo Plazo del prestamo a simular
     */
    public RedCLSCrediTPVSimulacionData (RedCLSTerminalData terminalData, String nif, String importe, String plazo) {
        super(terminalData, nif, importe);

        this.plazo = plazo;
    }

    /**
     * Plazo del prestamo a simular
     */
    private String getPlazo() {
        return this.plazo;
    }

    @Override
    protected String generateXML(Context context) {
        /**
         * <Consultas version='1.0'>
         *  <comercio>123456789</comercio>
         *  <terminal>9999</terminal>
         *  <dni>00000000X</dni>
         *  <importe>50000</importe>
         *  <plazo>36</plazo>
         *  <timestamp>20130205213142</timestamp>
         *  <firmaUnica>false</firmaUnica>
         *  <firma>60B4681E2BAB402344F0AF8A951B06940A8C976E</firma>
         * </Consultas>
         */
        CrediTPVTerminal creditPVTerminal = new CrediTPVTerminal(getTerminalData());

        String firma = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{getTerminalData().getFuc(),
                getTerminalData().getTerminal(), getNif(), getTimestamp(),
                String.valueOf(getTerminalData().getFirmaUnica()), creditPVTerminal.getClaveFirma()});

        String xmlTemplate = "<Consultas version='1.0'>\n" + "<comercio>#comercio</comercio>" +
                "<terminal>#terminal</terminal>" +
                "<dni>#dni</dni>" +
                "<importe>#importe</importe>" +
                "<plazo>#plazo</plazo>" +
                "<timestamp>#timestamp</timestamp>" +
                "<firmaUnica>#firmaUnica</firmaUnica>" +
                "<firma>#firma</firma>" +
                "</Consultas>";

        String xml = xmlTemplate.replaceAll("#comercio", getTerminalData().getFuc())
                .replaceAll("#terminal", getTerminalData().getTerminal())
                .replaceAll("#importe", getAmount())
                .replaceAll("#dni", getNif())
                .replaceAll("#plazo", getPlazo())
                .replaceAll("#timestamp", getTimestamp())
                .replaceAll("#firmaUnica",
                        String.valueOf(getTerminalData().getFirmaUnica()))
                .replaceAll("#firma", firma);

        return xml;
    }
}
