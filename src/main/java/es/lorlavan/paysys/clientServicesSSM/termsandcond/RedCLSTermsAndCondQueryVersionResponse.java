package es.lorlavan.paysys.clientServicesSSM.termsandcond;

import java.io.Serializable;

/**
 * Result of the terms and conditions petition; read by gson from the "mensaje" of the reply.
 */
public class RedCLSTermsAndCondQueryVersionResponse implements Serializable {

	private static final long serialVersionUID = 2903841975067117745L;

	private int code;
	private String desc = null;

	public RedCLSTermsAndCondQueryVersionResponse() {

	}

	public RedCLSTermsAndCondQueryVersionResponse(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return desc;
	}
}
