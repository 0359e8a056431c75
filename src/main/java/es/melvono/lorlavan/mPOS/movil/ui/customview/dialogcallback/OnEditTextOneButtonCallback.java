package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for a dialog with a text field and one accept button. The entered text is passed on
 * acceptance.
 */
public interface OnEditTextOneButtonCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
     void buttonAceptarPressed(String text);
}
