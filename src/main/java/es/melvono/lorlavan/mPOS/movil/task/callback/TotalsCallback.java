/*
 * Receives the totals query response from the payment library when the totals request completes.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;

public interface TotalsCallback {
    void onTotalsFinished(RedCLSTotalsQueryResponse redCLSTotalsQueryResponse);
}
