/*
 * Single-method listener that receives the card-operation response when an Alipay payment request
 * ends.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;

public interface AlipayCallback {

    void onPagoAlipayFinished(RedCLSOperativeWithCardResponse redCLSResponse);
}
