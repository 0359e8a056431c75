/*
 * Pairs the login request data with the SSM login response and builds the extra text used in the
 * login signature. It joins the app license, device id, bundle, the user's activation code and the
 * password from the response, taking the Android context from the shared static field in
 * RedCLSMerchantConfigurationManager.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

public class RedCLSLoginDataResponse {

	private RedCLSLoginData loginData;
	
	private RedCLSLoginSsmResponse loginResponse;
	
	public RedCLSLoginDataResponse(final RedCLSLoginData loginData, final RedCLSLoginSsmResponse loginResponse) {
		this.loginData = loginData;
		this.loginResponse = loginResponse;
	}



	public RedCLSLoginData getLoginData() {
		return loginData;
	}


	public RedCLSLoginSsmResponse getLoginResponse() {
		return loginResponse;
	}



	/**
	 * @return parametros para la firma
	 */
	public String getSignatureExtraParams() {
		
		// Se obtiene la información del usuario
		final RedCLSUserInfo userInfo = RedCLSUserInfoManager.getInfo(RedCLSMerchantConfigurationManager.context, this.loginData.getUser());
		
		final StringBuilder result = new StringBuilder();
		
		// The pieces are joined with no separator, so their order alone fixes the result, and
		// reordering them changes the signature input.
		result.append(RedCLSConfigurationLibrary.getAppLicense());
		result.append(RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(RedCLSMerchantConfigurationManager.context));
		result.append(RedCLSClientServicesSSMUtils.getAppBundle(RedCLSMerchantConfigurationManager.context));
		result.append(userInfo.getCodAct());
		result.append(this.loginResponse.getPwd());
		
		return result.toString();
	}	 
}
