/*
 * Receives the pinpad initialisation response from the payment library when that task ends.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;

public interface InitPinpadTaskCallback {
    void OnPinpadResponse(RedCLSInitPinPadResponse redCLSInitPinPadResponse);
}
