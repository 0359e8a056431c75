/*
 * Builds the signed refund request for a transaction held in a RedCLSVirtualTransactionData, as an
 * XML DATOSENTRADA block. generateXML takes the amount, order and currency from that object, and
 * the merchant code, terminal and dc from the terminal data. It concatenates them with the fixed
 * refund type into a signing string. The current login state then decides whether that string is
 * signed with an HMAC or hashed together with more device and licence data. The transaction data
 * must be set, through the constructor or the setter, before generateXML runs.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSVirtualRefundData extends RedCLSGenericOperativeData {

    /**
     * Source of the amount, order and currency placed in the refund; null until it is set.
     */
    private RedCLSVirtualTransactionData transactionData = null;
    /**
     * Fixed type sent in every refund request and included in its signing string; it matches
     * TRANSACTION_TYPE_REFUND, "3", in the transaction data class.
     */
    private static int transactionType = 3;

    public RedCLSVirtualRefundData(RedCLSTerminalData aTerminalData, RedCLSVirtualTransactionData aTransactionData) {
        super(aTerminalData, 2);
        setTransactionData(aTransactionData);
    }

    @Override
    protected String generateXML(Context context) {

        // Turns the amount into whole minor units by rounding amount × 100. For example, 12.34
        // becomes 1234 and 10.0 becomes 1000.
        String iAmount = String.valueOf((int)Math.round(transactionData.getAmount() * 100));
        int iDc = getTerminalData().getUser().getDc(context);
        // Fields are joined with no separators in this order: amount, order, merchant code,
        // currency, type, dc. For example, amount 1234, order X, merchant code M, currency C and
        // dc 5 give "1234XMC35".
        String datosFirma = iAmount + transactionData.getOrder() + getTerminalData().getFuc()
                + transactionData.getCurrency() + transactionType + iDc;
        String firma = "";

        try {
            // In state CODIGO_ACTIVADO, the string is signed with an HMAC keyed by the cipher
            // stored in LTPreferences. In any other state, it is extended with the app licence,
            // device identifier, app bundle, activation code and user signature, then hashed with
            // RedCLSCifradoUtil.SHA.
            LoginTransState state = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
            if (state == LoginTransState.CODIGO_ACTIVADO){
                LTPreferences ltPrefs = LTPreferences.getInstance(context);
                String tClave = ltPrefs.getCipher();
                firma = CifradoUtil.firmaDatosHMAC(datosFirma, tClave);
            } else {
                String datosCompletos = datosFirma + RedCLSConfigurationLibrary.getAppLicense() + getTerminalData().getUser().getUniqueDispositiveIdentifier(context) + getTerminalData().getUser().getAppBundle(context) + getTerminalData().getUser().getActivationCode(context) + getTerminalData().getUserSignature();
                firma = RedCLSCifradoUtil.SHA(datosCompletos);
            }
        } catch (Exception ex){
            // If signing fails, the signature stays empty and the request is still built and
            // returned.
            firma = "";
            RedCLSVirtualPaymentResponse response = new RedCLSVirtualPaymentResponse(
                    new RedCLSProcesoErroneoException(ex, "Error in encryption signature", 1008));
        }

        // The dc value goes into the signing string above and also into its own element here, and
        // the signature element comes last.
        StringBuilder oRefundRequest = new StringBuilder();

        oRefundRequest.append("<DATOSENTRADA>");
        oRefundRequest.append("<DS_MERCHANT_AMOUNT>").append(iAmount).append("</DS_MERCHANT_AMOUNT>");
        oRefundRequest.append("<DS_MERCHANT_ORDER>").append(transactionData.getOrder()).append("</DS_MERCHANT_ORDER>");
        oRefundRequest.append("<DS_MERCHANT_MERCHANTCODE>").append(getTerminalData().getFuc()).append("</DS_MERCHANT_MERCHANTCODE>");
        oRefundRequest.append("<DS_MERCHANT_CURRENCY>").append(transactionData.getCurrency()).append("</DS_MERCHANT_CURRENCY>");
        oRefundRequest.append("<DS_MERCHANT_TRANSACTIONTYPE>").append(transactionType).append("</DS_MERCHANT_TRANSACTIONTYPE>");
        oRefundRequest.append("<DS_MERCHANT_TERMINAL>").append(getTerminalData().getTerminal()).append("</DS_MERCHANT_TERMINAL>");
        oRefundRequest.append("<dc>").append(iDc).append("</dc>");
        oRefundRequest.append("<DS_MERCHANT_MERCHANTSIGNATURE>").append(firma).append("</DS_MERCHANT_MERCHANTSIGNATURE>");
        oRefundRequest.append("</DATOSENTRADA>");

        Log.e("DEVOLUCION PAYGOLD",oRefundRequest.toString());

        return oRefundRequest.toString();
    }

    public RedCLSVirtualTransactionData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(RedCLSVirtualTransactionData aTransactionData) {
        this.transactionData = aTransactionData;
    }
}
