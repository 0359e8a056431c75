package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import com.google.gson.Gson;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;

/**
 * Acuse de recibo de las claves de la activación (/ackClaves): codCifrado es "OK" cifrado con la
 * clave de cifrado recibida. Las claves ya están guardadas cuando se envía, así que se firma con
 * HMAC-SHA256 y la clave de firma recibida.
 */
public class RedCLSLoginTransPetAckData implements Serializable {

	private static final long serialVersionUID = -7782925630412587015L;

	private String codCifrado;
	private long idTerm;
	private int idSolicitud;
	private long timestamp;

	public RedCLSLoginTransPetAckData() {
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

	public void setCodCifrado(String codCifrado) {
		this.codCifrado = codCifrado;
	}

	public void setIdSolicitud(int idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public void setIdTerm(long idTerm) {
		this.idTerm = idTerm;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
