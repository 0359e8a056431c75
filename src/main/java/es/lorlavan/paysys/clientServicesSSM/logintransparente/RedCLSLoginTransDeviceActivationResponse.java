package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.io.Serializable;

/**
 * Respuesta descifrada de la activación del dispositivo: las claves de cifrado y de firma y el
 * id del terminal. toString no muestra las claves.
 */
public class RedCLSLoginTransDeviceActivationResponse implements Serializable {

	private static final long serialVersionUID = 6405546207622113377L;

	private int code;
	private String desc = null;
	private String claveCifra;
	private String claveFirma;
	private long idTerm;

	public RedCLSLoginTransDeviceActivationResponse() {

	}

	public String getClaveCifra() {
		return claveCifra;
	}

	public String getClaveFirma() {
		return claveFirma;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public long getIdTerm() {
		return idTerm;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "RedCLSLoginTransDeviceActivationResponse{" +
				"code='" + this.getCode() + '\'' +
				", desc='" + this.getDesc() + '\'' +
				", idTerm='" + this.getIdTerm() + '\'' +
				'}';
	}
}
