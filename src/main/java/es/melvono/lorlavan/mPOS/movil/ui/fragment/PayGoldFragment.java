/*
 * Collects an optional e-mail and phone for a remote payment of the amount passed in, sends the
 * request through PayGoldTask and handles the result. newInstance stores the amount and invoice;
 * onCreateView shows the formatted amount and validates the fields on Next before doPaygoldPayment
 * builds the request. The task calls back onPayGoldPaymentFinished, which closes the progress
 * dialog. It then shows the payment link as a QR code, reports completion through
 * activityCallback, or shows the error message. onAttach must set context before onCreateView uses
 * it.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.paysys.PaysysUtils;
import es.melvono.lorlavan.mPOS.movil.task.PayGoldTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.PayGoldTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnImageDialogCallback;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment.BasePayingFragment;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;

public class PayGoldFragment extends BasePayingFragment implements PayGoldTaskCallback {

    private final String TAG = PayGoldFragment.class.getName();
    /**
     * Static, so every instance shares it. newInstance always overwrites it, and a reference
     * generated in doPaygoldPayment stays for later payments until the next newInstance call.
     */
    private static String invoice;
    private int amountToPay = 0;
    private MyApp myApp = null;
    private AmountFormatUtil amountFormatUtil = null;
    /**
     * Set in doPaygoldPayment and read in the callback, so it reflects the fields as they were
     * when the request was sent.
     */
    private boolean showQR = false;
    private EditText etMail;
    private Context context = null;
    private MyProgressDialog dialog = null;
    private EditText etTlf = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView takes the application object from it and later toasts and
        // dialogs use it.
        this.context = activity;
    }

    public static PayGoldFragment newInstance(int amountToPay, String invoice) {
        PayGoldFragment payGoldFragment = new PayGoldFragment();
        Bundle args = new Bundle();
        // onCreateView reads the amount back from these arguments. The invoice is also kept in the
        // static field.
        args.putInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountToPay);
        args.putString("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", invoice);
        payGoldFragment.setArguments(args);
        PayGoldFragment.invoice = invoice;
        return payGoldFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paygold, container, false);
        amountFormatUtil = new AmountFormatUtil();
        dialog = new MyProgressDialog(getActivity(), null);
        myApp = (MyApp) context.getApplicationContext();
        // All-in-one devices hide the toolbar image.
        if (myApp.isAllinOneDevice()) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
            View v = toolbar.findViewById(R.id.image);
            v.setVisibility(View.GONE);
        }
        TextView txt_total_amount = (TextView) view.findViewById(R.id.txt_total_amount);
        etMail = (EditText) view.findViewById(R.id.et_mail);
        etTlf = (EditText) view.findViewById(R.id.et_tlf);

        amountToPay = getArguments().getInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT");
        txt_total_amount.setText(amountFormatUtil.getAmountAsString(amountToPay));

        ImageButton btn_cancel = (ImageButton) view.findViewById(R.id.button_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ImageButton btn_next = (ImageButton) view.findViewById(R.id.button_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only values accepted by mailAndTlfCorrect start the payment. Otherwise an error
                // dialog is shown and nothing is sent.
                if (PaysysUtils.mailAndTlfCorrect(etMail.getText().toString(), etTlf.getText().toString())){
                    doPaygoldPayment();
                } else {
                    MyDialogFragment.instanceOneBoton(context.getString(R.string.error_tlf_mail),
                            null).show(getFragmentManager(), null);
                }
            }
        });

        return view;
    }

    public void doPaygoldPayment() {
        // The progress dialog stays open until onPayGoldPaymentFinished dismisses it.
        dialog.show();
        // Without mail and phone the payment link is shown as a QR code
        showQR = etMail.getText().toString().equals("") && etTlf.getText().toString().equals("");

        // A null or empty invoice is replaced by a generated reference, which then stays in the
        // static field.
        if (invoice == null || invoice.length() == 0) {
            invoice = PaysysUtils.generateReference();
        }

        // The invoice fills two fields of the request. The currency is turned into text by string
        // concatenation.
        RedCLSVirtualPaymentData data = new RedCLSVirtualPaymentData(myApp.getTerminalVirtual(),
                amountFormatUtil.getAmountAsDouble(amountToPay), invoice,
                myApp.getTerminalVirtual().getCurrency() + "",
                "", etTlf.getText().toString(), etMail.getText().toString(), invoice);

        new PayGoldTask(getActivity(), data, this).execute();
    }

    @Override
    public void onPayGoldPaymentFinished(RedCLSVirtualPaymentResponse response) {
        dialog.dismiss();
        // Status 0 is handled as success. Any other status shows getMsgKO in an info dialog.
        if (response.getStatus() == 0) {
            Bitmap imageEncoded = null;
            String request = "";
           // The link is taken only when the response reports no customer data added; otherwise
           // request stays empty.
           if (!response.isCustomerDataAdded()) {
                request = response.getTransactionData().getUrl2Phases();
            }
            if (showQR){
                try {
                    // Encoding failures are only logged. imageEncoded then stays null, so the
                    // toast below is shown instead of the dialog.
                    imageEncoded = PaysysUtils.encodeAsBitmap(request, BarcodeFormat.QR_CODE);
                } catch (WriterException e2) {
                    String txt = (e2.getMessage() != null) ? e2.getMessage() : "WriterException";
                    Log.wtf(TAG, txt);
                } catch (NullPointerException npe) {
                    String txt = (npe.getMessage() != null) ? npe.getMessage() : "NullPointerException";
                    Log.wtf(TAG, txt);
                }
                if (imageEncoded != null) {
                    MyDialogFragment.instanceImageView(getString(R.string.scan_the_qr_code), imageEncoded,
                            new OnImageDialogCallback() {
                                @Override
                                public void buttonAceptarPressed() {
                                    // Both accept and back set RESULT_OK and finish the activity.
                                    getActivity().setResult(AppCompatActivity.RESULT_OK);
                                    getActivity().finish();
                                }

                                @Override
                                public void onBackPressed() {
                                    getActivity().setResult(AppCompatActivity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }).show((AppCompatActivity) getActivity());
                } else {
                    Toast.makeText(context, getString(R.string.error_qr_not_correctly_generated),
                            Toast.LENGTH_SHORT).show();
                }
            }else{
                // When a mail or phone was given, no QR is shown and the host is told through
                // activityCallback with code 3.
                activityCallback.onPaymentFinished(3);
            }
        } else {
            String title = getString(R.string.info);
            String errorMsg = response.getMsgKO();
            MyDialogFragment.instanceOneBoton(title, errorMsg, null, null)
                    .show((AppCompatActivity) getActivity());
        }

    }
}
