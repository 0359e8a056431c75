package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for a two-button dialog that also has a checkbox. Checkbox changes are reported apart
 * from the button presses.
 */
public interface OnTwoButtonCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
     void buttonAceptarPressed();

    /**
     * Método que captura la respuesta del dialog para cerrarlo.
     */
     void buttonCancelPressed();

    /**
     * Método que notifica el cambio de estado del checkbox del dialog.
     */
     void checkboxSelected(boolean isChecked);
}
