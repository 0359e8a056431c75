package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import com.google.gson.Gson;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;

/**
 * Petición de login sin credenciales (/login) de un terminal ya activado; también la usa
 * /iniciarSesion. Se firma con HMAC-SHA256 y la clave de firma guardada en la activación.
 */
public class RedCLSLoginTransLoginData implements Serializable {

	private static final long serialVersionUID = 4105127310394625563L;

	private long idTerm;
	private long timestamp;

	public RedCLSLoginTransLoginData() {
	}

	/**
	 * @param cipherKey clave de firma (LTPreferences.getCipher())
	 */
	public String getPetition(String cipherKey) {
		Gson gson = new Gson();
		String petition = gson.toJson(this);
		String firma = "";

		try {
			firma = CifradoUtil.firmaDatosHMAC(petition, cipherKey);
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

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
