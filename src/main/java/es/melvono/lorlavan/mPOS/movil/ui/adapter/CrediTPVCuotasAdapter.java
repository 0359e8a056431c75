/*
 * Lists loan instalment options, one row per RedCLSCrediTPVCuotaResult, each showing cuota,
 * comision and tae with a checkbox labelled from its plazo. Checking or unchecking a row shows a
 * progress dialog, records that row's plazo and runs a CrediTPVTasks simulation, passing 1, for
 * the terminal, dni and amount. When the simulation returns, callback dismisses the dialog, opens
 * CrediTPVOTPActivity with the response, NIF, AMOUNT and PLAZO extras, and finishes the hosting
 * activity.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.CrediTPVTasks;
import es.melvono.lorlavan.mPOS.movil.task.callback.CrediTPVCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.CrediTPVOTPActivity;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.RedCLSCrediTPVCuotaResult;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionResponse;

import java.util.ArrayList;
import java.util.List;

public class CrediTPVCuotasAdapter extends ArrayAdapter<RedCLSCrediTPVCuotaResult> {

    /**
     * Points to the same list handed to the ArrayAdapter superclass, so the rows and this field
     * stay in step.
     */
    public List<RedCLSCrediTPVCuotaResult> selectedCuotas = new ArrayList<RedCLSCrediTPVCuotaResult>();
    /**
     * Replaced on every checkbox change; callback dismisses whichever dialog was created last.
     */
    private MyProgressDialog dialog;

    RedCLSTerminalData terminal;
    String dni;
    String amount;
    /**
     * Stored when a row is toggled, so the simulation callback can pass it on to the OTP screen.
     */
    private String plazo;

    public CrediTPVCuotasAdapter(Context context, int textViewResourceId, List<RedCLSCrediTPVCuotaResult> selectedCuotas, RedCLSTerminalData terminal, String dni, String amount) {
        super(context, textViewResourceId, selectedCuotas);
        this.selectedCuotas = selectedCuotas;
        this.terminal = terminal;
        this.dni = dni;
        this.amount = amount;
    }

    public void setPlazo (String plazo) {
        this.plazo = plazo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A fresh row view is inflated on every call instead of reusing convertView, so the
        // listener set below belongs to that new view only.
        View mView = mInflater.inflate(R.layout.view_credi_prestamo_table_item, parent, false);

        TextView cuota = (TextView) mView.findViewById(R.id.cuotaValue);
        TextView comision = (TextView) mView.findViewById(R.id.comisionValue);
        TextView tae = (TextView) mView.findViewById(R.id.taeValue);
        CheckBox checkPlazo = (CheckBox) mView.findViewById(R.id.checkPlazo);

        final RedCLSCrediTPVCuotaResult result = selectedCuotas.get(position);
        // The first two characters of the plazo are dropped for the label; for example, a plazo of
        // "0012" shows "12". The plazo must therefore have at least two characters.
        checkPlazo.setText(result.getPlazo().substring(2));
        cuota.setText(result.getCuota());
        comision.setText(result.getComision());
        tae.setText(result.getTae());

        // Fires on both checking and unchecking, and each change starts a new simulation.
        checkPlazo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog = new MyProgressDialog(getContext(), getContext().getString(R.string.please_wait), false);
                dialog.show();

                RedCLSCrediTPVSimulacionData simulacion = new RedCLSCrediTPVSimulacionData(terminal, dni, amount, result.getPlazo());
                setPlazo(result.getPlazo());

                CrediTPVTasks task = new CrediTPVTasks(getContext(), simulacion, callback, 1);
                task.execute();
            }
        });

        return mView;
    }

    CrediTPVCallback callback = new CrediTPVCallback() {
        // Contracting and consultation responses are not used by this adapter.
        @Override
        public void onContratacionPrestamoBack(RedCLSCrediTPVContratacionResponse contratarResponse) {

        }

        @Override
        public void onSimulacionPrestamoBack(RedCLSCrediTPVSimulacionResponse result) {
            dialog.dismiss();

            // getContext() must be an Activity, because it is cast to one below for the transition
            // and for finish.
            Intent otpAct = new Intent(getContext(), CrediTPVOTPActivity.class);
            otpAct.putExtra("RedCLSCrediTPVSimulacionResponse", result);
            otpAct.putExtra("NIF", dni);
            otpAct.putExtra("AMOUNT", amount);
            otpAct.putExtra("PLAZO", plazo);
            getContext().startActivity(otpAct);
            ((Activity) getContext()).overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_out);
            ((Activity) getContext()).finish();
        }

        @Override
        public void onConsultaPrestamoBack(RedCLSCrediTPVConsultaResponse consultaResponse) {

        }
    };
}
