package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for an image dialog whose only action is the accept button that closes it.
 */
public interface OnImageDialogCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog para cerrarlo.
     */
     void buttonAceptarPressed();

}
