/*
 * Reports a transaction search either as a list of Transaction results or as a bare error signal
 * with no detail.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.melvono.lorlavan.mPOS.movil.model.Transaction;

import java.util.ArrayList;

public interface SearchTransactionTaskCallback {
    void onSearchFinished(ArrayList<Transaction> transactionList);

    void onSearchFinishedWithError();
}
