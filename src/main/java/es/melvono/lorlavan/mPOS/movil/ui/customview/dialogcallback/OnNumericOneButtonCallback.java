package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

import java.math.BigDecimal;

/**
 * Callback for a numeric input dialog. The accepted value arrives as a BigDecimal rather than a
 * String.
 */
public interface OnNumericOneButtonCallback extends OnBaseDialogCallback {

    /**
     * Método que captura la respuesta del dialog y la deviuelve.
     */
     void buttonAceptarPressed(BigDecimal text);
}
