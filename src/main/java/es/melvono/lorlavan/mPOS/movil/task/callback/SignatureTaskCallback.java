/*
 * Receives the signature response from the payment library once the signature task finishes.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;

public interface SignatureTaskCallback {
    public void onSignatureTaskFinished(RedCLSSignatureResponse redCLSSignatureResponse);
}
