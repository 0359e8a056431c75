/*
 * Holds an Alipay QR payment (amount, QR code and optional invoice) on top of terminal data and
 * renders it as a signed XML request. generateXML formats the amount once and signs it with the
 * terminal fields and timestamp. It then fills a fixed template by placeholder substitution.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.text.DecimalFormat;

public class RedCLSAlipayData extends RedCLSGenericOperativeData{
    private double amount;
    private String invoice;
    private String qrCode;

    /**
     * The order argument is stored as the amount. The invoice may be null or empty, in which case
     * generateXML uses the timestamp instead.
     */
    public RedCLSAlipayData(RedCLSTerminalData terminalData, double order, String qrCode, String invoice){
        super(terminalData,2);
        this.amount = order;
        this.qrCode = qrCode;
        this.invoice = invoice;
    }

    @Override
    protected String generateXML(Context context) {
        // DecimalFormat follows the default locale, so swapping the comma forces a dot separator:
        // 12.5 formats as "12,50" under a Spanish locale and becomes "12.50".
        String amount = new DecimalFormat("0.00").format(this.amount).replace(",", ".");
        // ORDEN PAGO + QR + IMPORTE + MONEDA + COMERCIO + TERMINAL + TIMESTAMP + firmaUnica + DIGESTKEY
        String[] datosFirmaHash =  {"PAGO", qrCode, amount, getTerminalData().getCurrency()+"",
                getTerminalData().getFuc(), getTerminalData().getTerminal(), getTimestamp(),String.valueOf(getTerminalData().getFirmaUnica()),
                getTerminalData().getMerchantKey()};
        // The hash input order is fixed. The merchant key goes last and is used only in the
        // signature, never in the XML.
        String signature = RedCLSiTPVPCUtils.generacionFirmaHexSHA(datosFirmaHash);

        String xmlTemplate = "<Operaciones version='6.0'><operacion><datosPago><datosPagoQR><QR>#QR</QR><trans_name>#TRANS_NAME</trans_name><identity_code_type>#IDENTITY_CODE_TYPE</identity_code_type><tipoQR>#TIPO_QR</tipoQR></datosPagoQR></datosPago>"+
                "<datosCompra><moneda>#MONEDA</moneda><importe>#IMPORTE</importe><comercio>#COMERCIO</comercio><terminal>#TERMINAL</terminal><factura>#FACTURA</factura><tipoPago>#TIPO_PAGO</tipoPago></datosCompra>"+
                "<timestamp>#TIMESTAMP</timestamp><firmaUnica>#FIRMAUNICA</firmaUnica><firma>#FIRMA</firma></operacion></Operaciones>";

        String xml = xmlTemplate
                .replaceAll("#QR", qrCode)
                .replaceAll("#TRANS_NAME", RedCLSClientServicesSSMUtils.getOperativeSystem())
                .replaceAll("#IDENTITY_CODE_TYPE", "barcode")
                .replaceAll("#TIPO_QR", "A")
                .replaceAll("#MONEDA", String.valueOf(getTerminalData().getCurrency()))
                .replaceAll("#IMPORTE", amount)
                .replaceAll("#COMERCIO", getTerminalData().getFuc())
                .replaceAll("#TERMINAL", getTerminalData().getTerminal());

        // A null or empty invoice is replaced by the timestamp string, so the factura element
        // still gets a value.
        xml = xml.replaceAll("#FACTURA",invoice != null && invoice.length()>0 ? this.invoice : ""+getTimestamp());
        // #FIRMAUNICA must be replaced before #FIRMA. replaceAll matches prefixes, so the reverse
        // order would turn #FIRMAUNICA into the signature followed by UNICA.
        xml = xml.replaceAll("#TIPO_PAGO", "PAGO")
                .replaceAll("#TIMESTAMP", getTimestamp())
                .replaceAll("#FIRMAUNICA", String.valueOf(getTerminalData().getFirmaUnica()))
                .replaceAll("#FIRMA", signature);

            return xml;
    }

    @Override
    public String toString() {
        return "RedCLSAlipayData{" +
                "amount=" + amount +
                ", invoice='" + invoice + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", terminalData='" + getTerminalData().toString() + '\'' +
                '}';
    }
}
