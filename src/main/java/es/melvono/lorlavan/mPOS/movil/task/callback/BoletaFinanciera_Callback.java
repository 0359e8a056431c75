/*
 * Single-method listener that hands a RedCLSQueryTicketCloudResponse to the code waiting for the
 * query result.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudResponse;

public interface BoletaFinanciera_Callback {
    void boletaExtendidaResult(RedCLSQueryTicketCloudResponse response);
}
