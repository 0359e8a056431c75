/*
 * Plain holder for the outcome of an access request: a request code, a numeric code, a description
 * and an operation, all filled through setters. Until set, code reads 0 and the three strings read
 * null.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.io.Serializable;

public class RedCLSLoginTransSolicitudAccesoResponse implements Serializable {

	private static final long serialVersionUID = 3538163757980682577L;

	private String codSolicitud;
	private int code;
	private String desc = null;
	private String op = null;

	public RedCLSLoginTransSolicitudAccesoResponse() {

	}

	public String getCodSolicitud() {
		return codSolicitud;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getOperation() {
		return op;
	}

	public void setCodSolicitud(String codSolicitud) {
		this.codSolicitud = codSolicitud;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setOperation(String op) {
		this.op = op;
	}

	@Override
	public String toString() {
		return  "RedCLSLoginTransSolicitudAccesoResponse{" +
				"codSolicitud='" + this.codSolicitud + '\'' +
				"codigo='"  + this.getCode() + '\'' +
				"desc='"  + this.getDesc() + '\'' +
				"op='"  + this.getOperation() + '\'' +
				'}';
	}
}
