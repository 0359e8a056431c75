/*
 * Single-method listener that reports completion only as one boolean flag, with no further detail.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

public interface CierreTurnoCallBack {

    public void onCierreTurnoFinish(boolean isOK);

}
