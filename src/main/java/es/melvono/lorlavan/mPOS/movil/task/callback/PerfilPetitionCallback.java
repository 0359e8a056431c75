/*
 * Reports the profile result as three boolean flags rather than as a response object.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

public interface PerfilPetitionCallback {

    void onPerfilFinished(boolean prePago, boolean postPagoHoteles, boolean turno);
}
