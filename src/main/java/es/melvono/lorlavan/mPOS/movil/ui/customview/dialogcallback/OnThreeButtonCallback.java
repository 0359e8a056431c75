package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

/**
 * Callback for a dialog with three buttons: accept, cancel and a middle button. Each is reported
 * separately.
 */
public interface OnThreeButtonCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
     void buttonAceptarPressed();

    /**
     * Método que captura la respuesta del dialog para cerrarlo.
     */
     void buttonCancelPressed();

    /**
     * Método que captura la pulsación del botón central del dialog.
     */
     void buttonMiddlePressed();
}
