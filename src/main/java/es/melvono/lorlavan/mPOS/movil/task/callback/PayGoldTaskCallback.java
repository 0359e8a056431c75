/*
 * Receives the virtual-payment response when a PayGold payment task finishes, through one
 * callback.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;

public interface PayGoldTaskCallback {
    void onPayGoldPaymentFinished(RedCLSVirtualPaymentResponse redCLSVirtualPaymentResponse);
}
