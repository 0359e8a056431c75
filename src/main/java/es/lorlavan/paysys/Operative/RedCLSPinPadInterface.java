package es.lorlavan.paysys.Operative;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;

/**
 * Implemented by the application that uses the pin pad. The library calls it when the
 * connection ends and when the holder must choose a currency (DCC) or a deferred payment.
 */
public interface RedCLSPinPadInterface {

    Context getContext();

    /**
     * The connection with the pin pad has been established.
     */
    void conexionPinPadRealizada();

    /**
     * The pin pad could not be found or the connection failed.
     */
    void pinPadNoEncontrado();

    /**
     * @return the currency selected by the card holder.
     */
    String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccData);

    /**
     * @return the code of the deferred payment option selected.
     */
    String selectionDeferPayment(RedCLSDeferPaymentData deferPaymentData);
}
