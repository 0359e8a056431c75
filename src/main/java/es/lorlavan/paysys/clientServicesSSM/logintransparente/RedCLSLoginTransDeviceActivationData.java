/*
 * Holds the device and request data of the activation and turns it into the signed envelope for
 * the server. Callers fill it through the setters, then call getPetition; Gson writes each field
 * under its own name, with terminal and tipo as -1 when never set.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;

/**
 * Petición de activación del dispositivo (/activacionTerminal), hecha con los datos de la
 * solicitud de acceso. Se envía antes de tener claves, así que se firma como la solicitud de
 * acceso: sha256(mensaje + licencia de la app).
 */
public class RedCLSLoginTransDeviceActivationData implements Serializable {

	private static final long serialVersionUID = -2417035313830945113L;

	private String fuc;
	private int terminal = -1;
	private int tipo = -1;
	private String idDisp;
	private String so;
	private String bundle;
	private String versionLib;
	private String versionApp;
	private long idSolicitud;
	private long timestamp;

	public RedCLSLoginTransDeviceActivationData() {
	}

	public String getPetition() {
		Gson gson = new Gson();
		// The signature covers this exact JSON text, which also goes unchanged into mensaje, so
		// the server can hash the same string.
		String petition = gson.toJson(this);
		String firma = "";

		try {
			firma = CifradoUtil.sha256(petition + RedCLSConfigurationLibrary.getAppLicense());
		} catch (Exception e) {
			Log.e("error generating sign", "cannot generate sign");
		}

		PetitionData petitionData = new PetitionData();
		petitionData.setMensaje(petition);
		petitionData.setFirma(firma);
		// mensaje stays a JSON string inside the outer JSON, escaped rather than nested as an
		// object.
		return gson.toJson(petitionData);
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	public void setIdDisp(String idDisp) {
		this.idDisp = idDisp;
	}

	public void setIdSolicitud(long idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public void setSo(String so) {
		this.so = so;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setVersionApp(String versionApp) {
		this.versionApp = versionApp;
	}

	public void setVersionLib(String versionLib) {
		this.versionLib = versionLib;
	}
}
