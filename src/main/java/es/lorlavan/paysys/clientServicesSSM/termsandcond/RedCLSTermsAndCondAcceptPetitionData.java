/*
 * Builds the signed request for accepting a terms version. Gson serializes the user name, the
 * version, a timestamp and an optional list of merchant codes, and the result is wrapped in a
 * PetitionData envelope with a signature whose method depends on the current login state.
 * Construct it on a thread with a Looper, because the constructor creates a Handler.
 */
package es.lorlavan.paysys.clientServicesSSM.termsandcond;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

public class RedCLSTermsAndCondAcceptPetitionData implements Serializable {

	private static final long serialVersionUID = 8730856959016539376L;

	private String nombreUsuario;
	private String versionTYC;
	private String timestamp;
	private List<String> listaFuc ;

	public RedCLSTermsAndCondAcceptPetitionData(String nombreUsuario, String versionTYC) {
		super();
		this.nombreUsuario = nombreUsuario;
		this.versionTYC = versionTYC;

		// The posted task replaces timestamp with the formatted date one second later. Gson
		// therefore writes the millisecond string if getPetition runs within that second, and the
		// formatted date after it.
		final RedCLSTimeUtil timeUtil = new RedCLSTimeUtil(0);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run()
			{
				timestamp = timeUtil.getFormattedDate();
			}
		}, 1000);

		// The Handler runs its task on this same thread, so it cannot have run yet. timestamp is
		// still null here and always gets the epoch-millisecond string.
		if(timestamp==null) timestamp= System.currentTimeMillis()+"";
	}

	public RedCLSTermsAndCondAcceptPetitionData(List<String> listaFuc,String nombreUsuario,String versionTYC_) {
		this(nombreUsuario, versionTYC_);
		// Copies the caller's list, so later changes to that list do not reach the request. A null
		// list makes addAll throw.
		this.listaFuc = new ArrayList<String>();
		this.listaFuc.addAll(listaFuc);
	}

	public List<String> getFucList(){
		return this.listaFuc;
	}

	public String getPetition(Context context_, RedCLSLoginDataResponse loginData_){

		// Obtenemos la cadena JSON con esta informacion
		Gson gson = new Gson();
		// Gson skips static fields and, by default, null ones, so listaFuc is left out when the
		// two-argument constructor was used.
		String cadJSON = gson.toJson(this);

		// Calculamos la firma para esta peticion
		String firma="";
		// Any exception leaves firma at its initial value, and the envelope is still built and
		// returned.
		try {
			LTPreferences ltpref = LTPreferences.getInstance(context_);
			if (RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context_) == LoginTransState.CODIGO_ACTIVADO){
				firma=CifradoUtil.firmaDatosHMAC("", ltpref.getCipher());
			}
			else{
				firma=CifradoUtil.sha256(cadJSON+loginData_.getSignatureExtraParams());
			}
		} catch (Exception e) {
		}

		PetitionData peticionComprar = new PetitionData();
		peticionComprar.setMensaje(cadJSON);
		peticionComprar.setFirma(firma);

		return gson.toJson(peticionComprar);
	}

	public String getTermsVersion(){
		return this.versionTYC;
	}

	public String getUsername() {
		return nombreUsuario;
	}
}
