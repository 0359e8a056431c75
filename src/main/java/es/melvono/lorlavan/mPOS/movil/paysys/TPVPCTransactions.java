/*
 * Loads card operations from the TPVPC service through the payment SDK and turns them into the
 * app's Transaction objects. doTPVPCQuery does not throw: a failed query comes back as a response
 * that carries an error with the errorLoadingMovements message and a fixed code.
 * manageTPVPCResponse then parses each operation's date and keeps either every operation or only
 * one type.
 */
package es.melvono.lorlavan.mPOS.movil.paysys;

import android.content.Context;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryData;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TPVPCTransactions {

    private Context context;
    public TPVPCTransactions(Context context) {
        this.context = context;
    }

    public RedCLSDateQueryResponse doTPVPCQuery(RedCLSQueryData data){
        RedCLSDateQueryResponse dateQueryResponse;
        try {
            dateQueryResponse = RedCLSQueryManager.peticionConsultaFecha(context, data);
        } catch (Exception e) {
            dateQueryResponse = new RedCLSDateQueryResponse(
                    new RedCLSProcesoErroneoException( e, context.getString(R.string.errorLoadingMovements), 1008 ));
        }
        return dateQueryResponse;
    }

    /**
     * Get the list of Transaction from a TPVPC QueryDateResponse
     *
     * @param transactions     List of transaction data returned by the query.
     * @param filterOperation  int that contains the filter.
     * @return  List of Transactions
     */
    public List<Transaction> manageTPVPCResponse(List<RedCLSTransactionData> transactions, int filterOperation){
        List<Transaction> result = new ArrayList<>();
        // A null list throws NullPointerException; an empty list gives an empty result.
        for (RedCLSTransactionData rtd : transactions) {
            String typeTransaction = rtd.getType();
            String pan = rtd.getCard();
            String importe = rtd.getAmount();
            String codigoPedido = rtd.getOrder();
            // Create Date format
            String strFecha = rtd.getOperationDate();
            int year = Integer.parseInt((strFecha.substring(0, 4)));
            int month = Integer.parseInt((strFecha.substring(5, 7)));
            int date = Integer.parseInt((strFecha.substring(8, 10)));
            int hour = Integer.parseInt((strFecha.substring(11, 13)));
            int minute = Integer.parseInt((strFecha.substring(14, 16)));
            int second = Integer.parseInt((strFecha.substring(17, 19)));

            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, so a parsed month of 1 becomes 0.
            cal.set(year, month - 1, date, hour, minute, second);
            Date fecha = cal.getTime();
            String resultadoOperacion = rtd.getResult();

            // The SDK record rtd is kept inside the Transaction together with the parsed fields.
            Transaction transaction = new Transaction(fecha, pan, importe, 0, codigoPedido, typeTransaction, resultadoOperacion, "", "", rtd, null);
            // Filter 1 keeps only type "Autorizacion", 2 keeps only "Devolucion", and any other
            // value keeps every operation; the type text must match exactly, including case.
            if (filterOperation == 1) {
                if (typeTransaction.equals("Autorizacion"))
                    result.add(transaction);
            } else if (filterOperation == 2) {
                if (typeTransaction.equals("Devolucion"))
                    result.add(transaction);
            } else
                result.add(transaction);
        }
        return result;
    }
}
