/*
 * Binds a list of Transaction objects to RecyclerView rows that show the amount in euros, the date
 * and time, the payment method, a terminal id, a card or type label and a status icon.
 * onBindViewHolder picks its fields by getTipo(): 0 reads getRedCLSTransactionData, 1 reads
 * getRedCLSVirtualTransactionData, and 2 only sets a cash label. Row taps go to the callback with
 * the row's current layout position, and add inserts into the shared list at a given index and
 * notifies the view.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.callback.OnRecyclerAdapterPositionClicked;
import es.melvono.lorlavan.mPOS.movil.utils.TimeUtil;

import java.util.List;

/**
 * Generic recyclerview adapter to show the transactions.
 */
public class RecyclerTransactionAdapter extends RecyclerView.Adapter<RecyclerTransactionAdapter.TransactionViewHolder> {

    /**
     * The caller's list is used directly: getItems returns it and add changes it.
     */
    private List<Transaction> transactionList;

    private OnRecyclerAdapterPositionClicked callback;
    private Context context;

    public RecyclerTransactionAdapter(Context context, List<Transaction> transactionList, OnRecyclerAdapterPositionClicked callback) {
        this.transactionList = transactionList;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_transaction, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        // A null entry sets nothing, so the holder keeps whatever it showed for an earlier row.
        Transaction transaction = transactionList.get(position);
        if (transaction != null) {
            // Appends the euro sign after the amount; for example, an amount of "12,50" shows
            // "12,50 €".
            String importeStr = transaction.getAmountToShow() + " €";
            holder.txtAmount.setText(importeStr);

            String date = TimeUtil.getDate_dd_MM_yyyy(transaction.getFecha()) + " " + TimeUtil.getHourFromDate(transaction.getFecha());
            holder.txtDate.setText(date);

            holder.txtMethodPayment.setText(transaction.getMethodPaymentString(context));

            // For tipo 0, a null card data object leaves the terminal, card label and icon as they
            // were set by an earlier binding.
            if (transaction.getTipo() == 0) {
                if (transaction.getRedCLSTransactionData() != null) {
                    String terminalStr = "T." + transaction.getRedCLSTransactionData().getTerminal();
                    holder.terminalId.setText(terminalStr);
                    if (transaction.getRedCLSTransactionData().getCard() != null) {
                        holder.txt_card.setText(transaction.getRedCLSTransactionData().getCard());
                    } else {
                        // INVISIBLE rather than GONE keeps the space the card label takes in the
                        // row layout.
                        holder.txt_card.setVisibility(View.INVISIBLE);
                    }
                    // The refund check comes before the DENEGADA check, so a refund shows the
                    // refund icon and label whatever its result; getType and getResult must be
                    // non-null.
                    if (transaction.getRedCLSTransactionData().getType().equals("Devolucion")) {
                        holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_devuelto);
                        holder.txt_card.setVisibility(View.VISIBLE);
                        holder.txt_card.setText(context.getResources().getString(R.string.refund));
                    } else if (transaction.getRedCLSTransactionData().getResult().equals("DENEGADA")) {
                        holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_no_autorizada);
                    } else {
                        holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_autorizada);
                    }
                }
            } else if (transaction.getTipo() == 1) {
                String terminalStr = "T." + transaction.getRedCLSVirtualTransactionData().getTerminal();
                holder.terminalId.setText(terminalStr);
                // Virtual transactions are checked in order: state F with type 3 is a refund;
                // state S or A with type 38 is pending; state F with a response below 100, or any
                // other S, is authorised; everything else is not authorised. For example, state F,
                // type 1 and response 190 falls through to not authorised.
                if (transaction.getRedCLSVirtualTransactionData().getState().equals("F") &&
                        transaction.getRedCLSVirtualTransactionData().getType().equals("3")) {
                    holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_devuelto);
                } else if ((transaction.getRedCLSVirtualTransactionData().getState().equals("S") ||
                        transaction.getRedCLSVirtualTransactionData().getState().equals("A")) &&
                        transaction.getRedCLSVirtualTransactionData().getType().equalsIgnoreCase("38")) {
                    holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_pendiente);
                } else if ((transaction.getRedCLSVirtualTransactionData().getState().equals("F") &&
                        transaction.getRedCLSVirtualTransactionData().getResponse() < 100) || transaction.getRedCLSVirtualTransactionData().getState().equals("S")) {
                    holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_autorizada);
                } else {
                    holder.imgTransaction.setImageResource(R.mipmap.ic_movimientos_no_autorizada);
                }
                holder.txt_card.setText(transaction.getTransactionTypeTPVVirtualString(context));
            } else if (transaction.getTipo() == 2) {
                // Cash rows set only the label; terminalId and the icon keep whatever the reused
                // holder last showed.
                holder.txt_card.setText(context.getResources().getString(R.string.transaction_done_with_cash_list));
            }
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Looks up the row's views once per holder; the click listener reads getLayoutPosition at
     * click time, so the position it reports stays correct after insertions.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtAmount, txtMethodPayment, txt_card, terminalId;
        private ImageView imgTransaction;

        private TransactionViewHolder(View view) {
            super(view);
            imgTransaction = (ImageView) view.findViewById(R.id.img_mov);
            txtDate = (TextView) view.findViewById(R.id.txt_date);
            txtAmount = (TextView) view.findViewById(R.id.txt_amount);
            txtMethodPayment = (TextView) view.findViewById(R.id.txt_method);
            txt_card = (TextView) view.findViewById(R.id.txt_card);
            terminalId = (TextView) view.findViewById(R.id.terminalId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPositionClicked(v, getLayoutPosition());
                }
            });
        }
    }

    public List<Transaction> getItems() {
        return this.transactionList;
    }

    /**
     * Only the new row is announced to the RecyclerView; position must lie between 0 and the list
     * size, or List.add throws IndexOutOfBoundsException.
     */
    public void add(int position, Transaction item) {
        transactionList.add(position, item);
        notifyItemInserted(position);
    }
}
