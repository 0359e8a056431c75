/*
 * Reports preauthorisation follow-ups. Confirmation delivers a full response object, while
 * cancellation and replacement deliver only a description string.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationResponse;

public interface PreautoCallback {
    void onConfirmacionFinished(RedCLSConfirmationResponse redCLSConfirmationResponse);

    void onAnulacionFinished(String descAnu);

    void onReemplazoFinished(String descAnu);
}
