/*
 * Cash payment screen: the amount to pay arrives in cents through the arguments bundle built by
 * newInstance and is shown as the total, and each edit of the cash field recomputes the change
 * shown in txt_client_return. The text watcher shares amountToPay, amountFormatUtil and
 * txt_client_return with onCreateView, so all three are set before the user can type. Cancel
 * closes the hosting activity with a slide animation, and confirm reports the finished payment to
 * the inherited activityCallback.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment.BasePayingFragment;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.DecimalDigitsInputFilter;

import java.util.Locale;

/**
 * Pantalla de pago en efectivo. Se encarga de realizar los cálculos del cambio a devolver y de
 * capturar el boton de confirmar, que finaliza el pago en efectivo.
 **/

public class CashFragment extends BasePayingFragment {

    public final String TAG = CashFragment.class.getName();

    /*Variables*/
    private int amountToPay = 0;
    /**
     * Created in onCreateView and used by the text watcher, so it is null until the view exists.
     */
    private AmountFormatUtil amountFormatUtil = null;

    /**
     * Holds -1 until the first text change, then holds either 0 or the positive change computed by
     * the watcher.
     */
    private double amountToReturn = -1;

    /*Views*/
    private TextView txt_client_return = null;

    /**
     * The AMOUNT key written here must match the key read with getInt in onCreateView, otherwise
     * the total reads as 0.
     */
    public static CashFragment newInstance(final int amount, final String traNbr) {
        CashFragment cashFragment = new CashFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amount);
        bundle.putString("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", traNbr);
        cashFragment.setArguments(bundle);
        return cashFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cash, container, false);

        getActivity().setTitle(getResources().getString(R.string.titleCashContentDescriptions));

        amountFormatUtil = new AmountFormatUtil();

        Bundle bundle = getArguments();
        // Needs the fragment to come from newInstance, since getArguments returns null for a
        // fragment with no arguments set.
        amountToPay = bundle.getInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT");

        // Focus is moved off the amount field onto the root view, which is made focusable so it
        // can hold it.
        final EditText clientAmount = (EditText) view.findViewById(R.id.ed_client_amount);
        clientAmount.clearFocus();
        view.requestFocus();
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.setContentDescription(getResources().getString(R.string.titleCashContentDescriptions));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        TextView titleToolbar = (TextView) toolbar.findViewById(R.id.title);
        MyApp myApp = (MyApp) getActivity().getApplication();

        // On all-in-one devices the toolbar image is hidden and the title carries the screen's
        // content description instead.
        if (myApp.isAllinOneDevice()) {
            toolbar.findViewById(R.id.image).setVisibility(View.GONE);
            titleToolbar.setContentDescription(getResources().getString(R.string.titleCashContentDescriptions));
        }

        clientAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        clientAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: amountToPay 1250 gives 12.50; typing "20" gives cashOffered 20.0, which
                // is above 12.50, so the change is 7.50. Typing "10" or clearing the field gives
                // 0.
                if (s.length() > 0) {
                    double cashOffered = amountFormatUtil.getAmountAsDouble(s.toString());

                    if (cashOffered > (amountToPay * 1d / 100)) {
                        amountToReturn = Math.abs(cashOffered - ((amountToPay * 1d / 100)));

                    } else {
                        amountToReturn = 0;
                    }
                } else {
                    amountToReturn = 0;
                }


                if (amountToReturn > 0) {
                    // Formatted with the default locale and two decimals, so 7.5 shows as "7.50",
                    // or as "7,50" where the locale uses a decimal comma.
                    txt_client_return.setText(String.format(Locale.getDefault(), "%.2f", amountToReturn));
                } else {
                    // Zero change, including an offer equal to or below the amount due, is
                    // rendered through AmountFormatUtil rather than String.format.
                    txt_client_return.setText(amountFormatUtil.getAmountAsString(0));
                }
            }
        });
        TextView txt_totalAmount = (TextView) view.findViewById(R.id.txt_total_amount);
        // Assigned after the watcher is registered but before onCreateView returns, so it is set
        // before the user can type.
        txt_client_return = (TextView) view.findViewById(R.id.txt_client_return);
        /*ImageButton*/
        ImageButton button_cancel = (ImageButton) view.findViewById(R.id.button_cancel);
        /*Pulsación de botones*/
        txt_totalAmount.setText(amountFormatUtil.getAmountAsString(amountToPay));

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so the closing activity
                // uses the slide animations.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });

        ImageButton btn_confirm = (ImageButton) view.findViewById(R.id.button_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCashPayment();
            }
        });

        return view;
    }

    /**
     * Este metodo finaliza el pago en efectivo pulsando el boton aceptar.
     */
    public void finishCashPayment() {
        // Only the fixed code 2 is passed. Neither the tendered cash nor amountToReturn reaches
        // the callback.
        activityCallback.onPaymentFinished(2);
    }
}
