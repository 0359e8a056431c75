/*
 * Carries an encrypted message and a session value to be signed, together with the code and
 * description inherited from RedCLSLoginSsmResponse. Every field is filled through setters after
 * the no-argument constructor runs. toString prints all four values, reading code and description
 * through the parent's getters.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;

import java.io.Serializable;

public class RedCLSLoginTransLoginEncriptedResponse extends RedCLSLoginSsmResponse implements Serializable {

	private static final long serialVersionUID = 2672548061581175426L;

	/**
	 * Both stay null until their setters are called, and toString then prints them as the text
	 * null.
	 */
	private String encriptedMessage;
	private String sessionToSign;

	public RedCLSLoginTransLoginEncriptedResponse() {
		super();
	}

	/**
	 * @return the encriptedMessage
	 */
	public String getEncriptedMessage() {
		return encriptedMessage;
	}

	/**
	 * @return the sessionToSign
	 */
	public String getSessionToSign() {
		return sessionToSign;
	}

	/**
	 * @param encriptedMessage the encriptedMessage to set
	 */
	public void setEncriptedMessage(String encriptedMessage) {
		this.encriptedMessage = encriptedMessage;
	}

	/**
	 * @param sessionToSign the sessionToSign to set
	 */
	public void setSessionToSign(String sessionToSign) {
		this.sessionToSign = sessionToSign;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("RedCLSLoginTransLoginEncriptedResponse{");
		sb.append("encriptedMessage='").append(encriptedMessage).append('\'');
		sb.append(", sessionToSign='").append(sessionToSign).append('\'');
		sb.append(", CODE ='").append(getCode()).append('\'');
		sb.append(", DESC='").append(getDesc()).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
