/*
 * Reports pinpad outcomes on separate methods. A card-operation response arrives for payments and
 * a refund response for refunds made without an original operation.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;

public interface PagoPinpadCallback {
    void onPagoPinpadFinished(RedCLSOperativeWithCardResponse redCLSOperativeWithCardResponse);

    void onDevolucionSinOriginalFinished(RedCLSRefundResponse redCLSRefundResponse);
}
