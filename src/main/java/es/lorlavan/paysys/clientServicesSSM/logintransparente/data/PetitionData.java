package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

import java.io.Serializable;

/**
 * Envelope of the JSON petitions and replies: {"mensaje": ..., "firma": ...}.
 * The field names are the JSON keys.
 */
public class PetitionData implements Serializable {

	private static final long serialVersionUID = -2400927542367452162L;

	private String mensaje;
	private String firma;

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getFirma() {
		return firma;
	}

	public void setFirma(String firma) {
		this.firma = firma;
	}
}
