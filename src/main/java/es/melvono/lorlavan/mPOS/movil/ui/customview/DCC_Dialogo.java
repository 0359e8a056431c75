/*
 * Shows a dialog offering the cardholder a choice between paying in the original currency or in a
 * converted currency (DCC). One of two factories packs the conversion data into the fragment's
 * argument Bundle, and onCreateDialog reads it back to fill the inflated layout and wire up the
 * buttons. The choice goes back to the CardFragment set through setCardFragment, by a call to
 * currencySelected: with the currency code from the arguments when a button is pressed, or with an
 * empty string when the title is tapped or the dialog is cancelled. The two currency fields are
 * filled in onCreateDialog, and the button handlers read them later, so they only hold values once
 * the dialog has been built.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.CardFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;

/**
 * DialogFragment para preguntar si se desea operar con DCC.
 */

public class DCC_Dialogo extends DialogFragment {

    /**
     * Receives the result. The cancel paths check it for null, but the two currency buttons call
     * it directly, so it has to be set before the user can press them.
     */
    private CardFragment cardFragment;
    /**
     * Copied from the arguments in onCreateDialog so the click listeners can report the code
     * without reading the Bundle again.
     */
    private String monedaOriginal;
    private String monedaDivisa;

    /**
     * Keeps all data in the arguments Bundle rather than in fields, so it survives when the
     * fragment is recreated. This variant also stores the ECB flag and the rate validity date.
     */
    public static DCC_Dialogo newInstance(RedCLSDccSelectionData datos) {
        DCC_Dialogo fragment = new DCC_Dialogo();

        Bundle args = new Bundle();
        args.putString("importeOriginal", datos.getOriginalAmount());
        args.putString("monedaOriginal", datos.getOriginalCurrency());
        args.putString("importeDivisa", datos.getCurrencyChangeAmount());
        args.putString("monedaDivisa", datos.getCurrencyChangeCode());
        args.putString("nombreDivisa", datos.getCurrencyChangeName());
        args.putString("simboloDivisa", datos.getCurrencyChangeSymbol());
        args.putString("porcentajeComision", datos.getPercentageCommission());
        args.putString("tasaDivisaConComision", datos.getCurrencyRateWithCommission());
        args.putString("nombreEntTermAct", datos.getNameEntTermAct());
        args.putString("fechaValidezCambio", datos.getFechaValidezCambio());
        args.putBoolean("porcentajeECB", datos.isPorcentajeECB());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does not store porcentajeECB or fechaValidezCambio, so onCreateDialog reads the flag as
     * false and the date as null, and the non-ECB texts are shown.
     */
    public static DCC_Dialogo newInstance(String importe, String monedaOriginal, String importeDivisa, String monedaDivisa, String nombreDivisa, String simboloMonedaDivisa, String txtcomisionPCT, String tasaDivisaConComision, String txtEntidad) {
        DCC_Dialogo fragment = new DCC_Dialogo();

        Bundle args = new Bundle();
        args.putString("importeOriginal", importe);
        args.putString("monedaOriginal", monedaOriginal);
        args.putString("importeDivisa", importeDivisa);
        args.putString("monedaDivisa", monedaDivisa);
        args.putString("nombreDivisa", nombreDivisa);
        args.putString("simboloDivisa", simboloMonedaDivisa);
        args.putString("porcentajeComision", txtcomisionPCT);
        args.putString("tasaDivisaConComision", tasaDivisaConComision);
        args.putString("nombreEntTermAct", txtEntidad);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Evento del teclado para evitar ocultar vista.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The dialog only exists after onCreateDialog has run, so the listener is attached here
        // and not earlier. Back is consumed and sent to onCancel, so it also reports an empty
        // selection.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onCancel(dialog);
                    return true;
                } else {
                    return false; // Propagar acciones no gestionadas por el llamador.

                }
            }
        });

    }

    /**
     * Grabamos el fragment que nos llamo.
     *
     * @param cardFragment
     */
    public void setCardFragment(CardFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    /**
     * Construccion del Dialogo
     *
     * @param savedInstanceState
     * @return Devolvemos el Dialog construido.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Every value comes from the arguments set by a factory, so a DCC_Dialogo built without
        // newInstance has no arguments to read.
        String importe = getArguments().getString("importeOriginal");
        monedaOriginal = getArguments().getString("monedaOriginal");
        String importeDivisa = getArguments().getString("importeDivisa");
        String nombreMonedaDivisa = getArguments().getString("nombreDivisa");
        monedaDivisa = getArguments().getString("monedaDivisa");
        String simboloMonedaDivisa = getArguments().getString("simboloDivisa");
        String txtcomisionPCT = getArguments().getString("porcentajeComision");
        String tasaDivisaConComision = getArguments().getString("tasaDivisaConComision");
        String txtEntidad = getArguments().getString("nombreEntTermAct");
        boolean isECB = getArguments().getBoolean("porcentajeECB");
        String txtFecha = getArguments().getString("fechaValidezCambio");

        // Dialogo
        AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        // Cancelable.
        dialogo.setCancelable(true);
        // Inflamos un layout.
        LayoutInflater i = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog.Builder.setView attaches it later.
        final View vista = i.inflate(R.layout.dialog_dcc, null);


        // Modificamos los campos del dialog.
        TextView titulo = (TextView) vista.findViewById(R.id.TextView_DCC_Titulo);
        // The title acts as a close control. dismiss does not go through onCancel, so the empty
        // selection is reported here as well.
        titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cerramos el dialogo
                dismiss();
                if (cardFragment != null) {
                    cardFragment.currencySelected("");
                }
            }
        });

        Drawable cancelacionDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_cancelar);
        // Both sides are half the intrinsic width, giving a square icon; for example, a width of
        // 96 gives bounds of 48 by 48. setCompoundDrawables draws the icon with these bounds, not
        // at its natural size.
        int h = (int) (cancelacionDrawable.getIntrinsicWidth() * 0.5);
        int w = (int) (cancelacionDrawable.getIntrinsicWidth() * 0.5);
        cancelacionDrawable.setBounds(0, 0, w, h);
        titulo.setCompoundDrawables(null, null, cancelacionDrawable, null);
        TextView txtViewMontoOperacion = (TextView) vista.findViewById(R.id.TextView_DCC_Importe);
        TextView txtViewTexto2 = (TextView) vista.findViewById(R.id.TextView_DCC_Texto2);
        TextView textViewTasaCambio = (TextView) vista.findViewById(R.id.TextView_DCC_TasaCambio);
        TextView txtViewTexto3 = (TextView) vista.findViewById(R.id.TextView_DCC_Texto3);
        TextView textViewComision = (TextView) vista.findViewById(R.id.TextView_DCC_Comision);
        Button botonMonedaOriginal = (Button) vista.findViewById(R.id.Button_DCC_MonedaOriginal);
        Button textViewSimboloMoneda = (Button) vista.findViewById(R.id.Button_DCC_SimboloDivisa);

        // The amount in the original currency is always labelled EUR, whatever monedaOriginal
        // holds.
        txtViewMontoOperacion.setText(importe + " EUR" + " or " + importeDivisa + " " + simboloMonedaDivisa);

        // The ternary covers only the two string choices, so in the ECB case the text is just
        // "Exchange Rate: " with no entity name.
        txtViewTexto2.setText(isECB ? "Exchange Rate: " : "Service and Exchange rate provided by " + txtEntidad);
        // With symbol "$" and rate "0.92" this reads "$ 1.00 = 0.92 EUR", showing the rate per one
        // unit of the foreign currency.
        String rate = simboloMonedaDivisa + " 1.00 = " + tasaDivisaConComision + " EUR";
        textViewTasaCambio.setText(rate);
        txtViewTexto3.setText(isECB ? "Whole sale Exchange Rate and Service supplied by " + txtEntidad + " on " + txtFecha
                : "INCLUDES " + txtcomisionPCT + "% MARK UP over sources provided by " + txtEntidad);

        String comisionPolicy = isECB ? "Markup " + txtcomisionPCT + " over published by ECB" : "NO COMMISSION";
        textViewComision.setText(comisionPolicy);
        textViewSimboloMoneda.setText(simboloMonedaDivisa + " " + importeDivisa);
        botonMonedaOriginal.setText("EUR" + " " + importe);

        // Establecemos las acciones.
        botonMonedaOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tomamos como Moneda original.
                cardFragment.currencySelected(monedaOriginal);
                // The currency is reported before dismiss, so the host receives it even while the
                // dialog is being torn down.
                dismiss();
            }
        });

        // Although the variable name says TextView, this is the button for paying in the converted
        // currency, labelled with its symbol and amount.
        textViewSimboloMoneda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tomamos como Moneda de Cambio.
                cardFragment.currencySelected(monedaDivisa);
                dismiss();
            }
        });


        // Seteamos el main.
        dialogo.setView(vista);
        return dialogo.create();
    }

    /**
     * Runs when the dialog is cancelled through setCancelable(true), for example by a touch
     * outside it, and also from the back-key listener. An empty string tells the host that no
     * currency was chosen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dialog.dismiss();
        if (cardFragment != null) {
            cardFragment.currencySelected("");
        }
    }
}
