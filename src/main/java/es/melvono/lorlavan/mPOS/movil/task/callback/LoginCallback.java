/*
 * Two login result hooks. One receives the SSM login response and the other the transparent-login
 * response, and each type is handled on its own method.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

public interface LoginCallback {

    void onLoginCallBack(RedCLSLoginSsmResponse redCLSLoginSsmResponse);

    void onAutoLoginCallBack(RedCLSLoginTransLoginResponse redCLSLoginTransLoginResponse);

}
