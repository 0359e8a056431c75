package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

/**
 * Reply of the session petition: the session id, the session header (cookie) to send back,
 * and the result code and description.
 */
public class SessionResponse {

	private String session;
	private String headerSession;
	private Integer code;
	private String desc = null;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getHeaderSession() {
		return headerSession;
	}

	public void setHeaderSession(String headerSession) {
		this.headerSession = headerSession;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
