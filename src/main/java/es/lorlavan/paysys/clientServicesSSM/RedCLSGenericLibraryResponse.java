package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import org.json.JSONObject;

/**
 * Esta clase es la estructura de respuesta de generalizada para las operaciones de SSM.
 */
public abstract class RedCLSGenericLibraryResponse {

	private static final String TAG = "RedCLSGenericLibraryResponse";

	private static final String ERROR_CODE = "code";
	private static final String ERROR_CODE_NEW = "codeNew";
	private static final String ERROR_DESCRIPTION = "desc";
	private static final String OPERATION = "op";

	private Integer code = null;
	private String desc = null;
	private String op = null;
	private JSONObject json = null;
	
	private String firma = null;
	private String mensaje = null;
		
	
	static String hideDataWithStars(final String data) {

        String result = "null";

        if (data != null) {
            if (data.equalsIgnoreCase("null")) {
                result = data;
            } else {
                try {
                    //Primero obtenemos el string hasta el último caracter - 1
                    result = data.substring(0, data.length() - 1)
                            .replaceAll("(?s).", "*");//Metemos asteriscos.
                    result += Character.toString(data.charAt(data.length() - 1));
                } catch (Exception e) {
                    Log.e(TAG, "Problema al generar el TermIdDb String");
                    result = "*error*";
                }
            }
        }

        return result;

    }
	
	/**
	 * Obtiene el atributo operación
	 * @return
	 */
	protected String getOperation() {
		return op;
	}

	/**
	 * Obtiene el code; si la respuesta trae codeNew, prevalece este
	 * @return
	 */
	public Integer getCode() {
		return code;
	}
	
	/**
	 * Se obtienen las variables del GSON
	 * @param json
	 */
	protected void getDataFromGson(JSONObject json) {
		this.json = json;
		
		if (json.has(ERROR_CODE)) {
			setCode(RedCLSJSONParser.getJsonInt(json, ERROR_CODE));
		}
		if (json.has(ERROR_CODE_NEW)) {
			setCode(RedCLSJSONParser.getJsonInt(json, ERROR_CODE_NEW));
		}
		
		setFirma(RedCLSJSONParser.getJsonString(json, "firma"));
		setMensaje(RedCLSJSONParser.getJsonString(json, "mensaje"));
	}

	/**
	 * Se obtienen las variables del JSON
	 * @param json
	 */
	protected void getDataFromJson(final JSONObject json) {
		this.json = json;

		if (json.has(ERROR_CODE)) {
			setCode(RedCLSJSONParser.getJsonInt(json, ERROR_CODE));
		}
		if (json.has(ERROR_CODE_NEW)) {
			setCode(RedCLSJSONParser.getJsonInt(json, ERROR_CODE_NEW));
		}
		if (json.has(ERROR_DESCRIPTION)) {
			setDesc(RedCLSJSONParser.getJsonString(json, ERROR_DESCRIPTION));
		}
		if(json.has(OPERATION)) {
			setOperation(RedCLSJSONParser.getJsonString(json, OPERATION));
		}
	}

	/**
	 * Obtiene la descripcion del code
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Obtiene el valor del  atributo firma
	 * @return firma
	 */
	public String getFirma() {
		return firma;
	}
	
	/**
	 * Obtiene el json
	 * @return json
	 */
	protected JSONObject getJson() {
		return json;
	}

	/**
	 * Obtiene el valor del atributo Mensaje
	 * @return mensaje
	 */
	public String getMensaje() {
		return mensaje;
	}

	/**
	 * Rellena en la respuesta el code
	 * @param code
	 */
	protected void setCode(final int code) {
		this.code = code;
	}

	/**
	 * Rellena en la respuesta la descripcion
	 * @param desc
	 */
	protected void setDesc(final String desc) {
		this.desc = desc;
	}
	
	/**
	 * Permite establecer el valor del atributo firma
	 * @param firma
	 */
	public void setFirma(final String firma) {
		this.firma = firma;
	}
	
	/**
	 * Permite establecer el Json
	 * @param json
	 */
	protected void setJson(final JSONObject json) {
		this.json = json;
	}

	/**
	 * Permite establecer el valor del atributo Mensaje
	 * @param mensaje
	 */
	public void setMensaje(final String mensaje) {
		this.mensaje = mensaje;
	}

	/**
	 * Rellena en la respuesta la Operation
	 * @param op
	 */
	protected void setOperation(final String op) {
		this.op = op;
	}
}
