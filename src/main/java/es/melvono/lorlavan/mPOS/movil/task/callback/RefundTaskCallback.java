/*
 * Two refund result hooks. One receives a standard refund response, and the other receives a
 * virtual-payment response for refunds handled as virtual operations.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;

public interface RefundTaskCallback {
    void onRefundFinished(RedCLSRefundResponse redCLSRefundResponse);

    void onVirtualRefundFinished(RedCLSVirtualPaymentResponse redCLSVirtualPaymentResponse);

}
