/*
 * Common base for the dialog callbacks; all of them inherit the back-press hook.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback;

public interface OnBaseDialogCallback {
    void onBackPressed();
}
