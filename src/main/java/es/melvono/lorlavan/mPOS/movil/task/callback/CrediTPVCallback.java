/*
 * Three result hooks, one for each CrediTPV response type: contratacion, simulacion and consulta.
 * Each response arrives through its own method, so an implementor must supply all three even if it
 * issues only one kind of request.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionResponse;

public interface CrediTPVCallback {
    void onContratacionPrestamoBack(RedCLSCrediTPVContratacionResponse redCLSCrediTPVContratacionResponse);

    void onSimulacionPrestamoBack(RedCLSCrediTPVSimulacionResponse redCLSCrediTPVSimulacionResponse);

    void onConsultaPrestamoBack(RedCLSCrediTPVConsultaResponse redCLSCrediTPVConsultaResponse);
}
