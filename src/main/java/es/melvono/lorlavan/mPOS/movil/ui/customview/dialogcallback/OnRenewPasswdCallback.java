package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for the password renewal dialog. Saving is signalled without passing any value.
 */
public interface OnRenewPasswdCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
    public void onButtonSavePressed();
}
