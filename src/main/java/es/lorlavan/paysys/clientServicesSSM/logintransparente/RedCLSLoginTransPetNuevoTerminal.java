package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;

/**
 * Petición de alta de un nuevo terminal (/nuevoTerminal) para un dispositivo ya activado. Se
 * firma con HMAC-SHA256 y la clave de firma guardada, con el contexto que deja
 * RedCLSMerchantConfigurationManager.addTerminal.
 */
public class RedCLSLoginTransPetNuevoTerminal implements Serializable {

	private static final long serialVersionUID = 1650928446730358406L;

	private long idTerm;
	private long timestamp;

	public RedCLSLoginTransPetNuevoTerminal() {
		this.timestamp = System.currentTimeMillis();
	}

	public String getPetition() {
		final LTPreferences preferences = LTPreferences.getInstance(RedCLSMerchantConfigurationManager.context);
		Gson gson = new Gson();
		String petition = gson.toJson(this);
		String firma = "";

		try {
			firma = CifradoUtil.firmaDatosHMAC(petition, preferences.getCipher());
		} catch (Exception e) {
			Log.e("Exception generating sign", "cannot generate sign");
		}

		PetitionData petitionData = new PetitionData();
		petitionData.setMensaje(petition);
		petitionData.setFirma(firma);
		return gson.toJson(petitionData);
	}

	public void setIdTerm(long idTerm) {
		this.idTerm = idTerm;
	}
}
