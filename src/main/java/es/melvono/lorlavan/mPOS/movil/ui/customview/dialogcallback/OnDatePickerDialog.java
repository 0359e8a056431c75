package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

import java.util.Calendar;

/**
 * Callback for a date picker dialog. It hands the chosen date back as a Calendar.
 */
public interface OnDatePickerDialog extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
     void onDateSelected(Calendar date);
}
