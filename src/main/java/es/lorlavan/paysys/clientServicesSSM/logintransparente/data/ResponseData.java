/*
 * Holder of the result code and description read from a reply.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente.data;

import java.io.Serializable;

/**
 * Business result of a transparent login petition: {"code": ..., "desc": ...}.
 */
public class ResponseData implements Serializable {

	private static final long serialVersionUID = 6091633386712385921L;

	/**
	 * Integer, so getCode returns null when the reply carried no code; setCode takes an int and
	 * boxes it.
	 */
	private Integer code;
	private String desc = null;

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

	@Override
	public String toString() {
		return "ResponseData{" +
				"code='" + this.code + '\'' +
				"desc='" + this.desc + '\'' +
				'}';
	}
}
