package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for a dialog with a single accept button that carries no data back.
 */
public interface OnOneButtonCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog para cerrarlo.
     */
     void buttonAceptarPressed();

}
