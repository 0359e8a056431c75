/*
 * Receives the SSM change-password response once a password renewal request finishes.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;

public interface RenewPassCallback {
    void onRenewPassCallBack(RedCLSChangePassSsmResponse redCLSChangePassSsmResponse);
}
