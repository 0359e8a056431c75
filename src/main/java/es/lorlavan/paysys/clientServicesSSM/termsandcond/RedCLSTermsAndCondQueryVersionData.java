/*
 * Builds the signed request for querying terms versions. Only the user name and the timestamp are
 * serialized, then signed and wrapped in a PetitionData envelope the same way as the accept
 * request. The context comes from the static field of RedCLSMerchantConfigurationManager, which
 * must be set before getPetition is called.
 */
package es.lorlavan.paysys.clientServicesSSM.termsandcond;

import android.os.Handler;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginDataResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;

public class RedCLSTermsAndCondQueryVersionData implements Serializable {

	private static final long serialVersionUID = 8730856959016539376L;

	private String nombreUsuario;
	private String timestamp;

	public RedCLSTermsAndCondQueryVersionData(String nombreUsuario) {
		super();
		this.nombreUsuario = nombreUsuario;

		// Same timing as the accept request: the millisecond string set below stays in place until
		// the posted task overwrites it one second later.
		final RedCLSTimeUtil timeUtil = new RedCLSTimeUtil(0);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run()
			{
				timestamp = timeUtil.getFormattedDate();
			}
		}, 1000);

		if(timestamp==null) timestamp= System.currentTimeMillis()+"";
	}

	public String getPetition(RedCLSLoginDataResponse loginData_){

		// This call sits outside the try, so a failure here propagates to the caller instead of
		// leaving the signature empty.
		LTPreferences ltpref = LTPreferences.getInstance(RedCLSMerchantConfigurationManager.context);
		Gson gson=new Gson();
		String cadJSON = gson.toJson(this);

		String firma="";
		try {
			// In the CODIGO_ACTIVADO state the signature is keyed with the stored cipher.
			// Otherwise it is a SHA-256 over the JSON followed by the login's extra parameters.
			if (RedCLSMerchantConfigurationManager.getCurrentLoginTransState(RedCLSMerchantConfigurationManager.context) == LoginTransState.CODIGO_ACTIVADO){
				firma=CifradoUtil.firmaDatosHMAC("", ltpref.getCipher());
			}
			else{
				firma=CifradoUtil.sha256(cadJSON+loginData_.getSignatureExtraParams());
			}
		} catch (Exception e) {
			// After the stack trace, firma keeps its initial value and the request is still
			// returned.
			e.printStackTrace();
		}

		PetitionData peticionComprar = new PetitionData();
		peticionComprar.setMensaje(cadJSON);
		peticionComprar.setFirma(firma);

		return gson.toJson(peticionComprar);
	}

	public String getUsername() {
		return nombreUsuario;
	}
}
