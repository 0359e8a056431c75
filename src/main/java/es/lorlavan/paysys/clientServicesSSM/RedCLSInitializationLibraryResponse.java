package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import org.json.JSONObject;

/**
 * Esta clase da forma a los datos de respuesta de inicialización emitidos por el Framework
 *
 */
class RedCLSInitializationLibraryResponse extends RedCLSGenericLibraryResponse {
	
	private static final String USER_ID_DB = "usuarioId";
	private static final String TERMINAL_ID_DB = "terminalId";
	private static final String APPLICATION_ID_DB = "aplicacionId";
	private static final String ACTIVATION_CODE = "codAct";
	
	private String usuarioIdDb = null;
	
	private String terminalIdDb = null;
	
	private String applicationIdDb = null;
	
	/**
	 * Código de Activación 
	 */
	private String activationCode = null;
	
	/**
	 * @return activationCode
	 */
	protected String getActivationCode() {
		return activationCode;
	}
	
	/**
	 * @return aplicacionIdDb
	 */
	String getApplicationIdDb() {
		return applicationIdDb;
	}
	
	/**
	 * @see es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryResponse#getDataFromJson(org.json.JSONObject)
	 */
	@Override
	protected void getDataFromJson(final JSONObject json) {
		super.getDataFromJson(json);
		
		/* Se obtienen los datos adicionales de la respuesta del servidor de Ssm */
		this.setActivationCode(RedCLSJSONParser.getJsonString(json, ACTIVATION_CODE));
		this.setApplicationIdDb(RedCLSJSONParser.getJsonString(json, APPLICATION_ID_DB));
		this.setTerminalIdDb(RedCLSJSONParser.getJsonString(json, TERMINAL_ID_DB));
		this.setUsuarioIdDb(RedCLSJSONParser.getJsonString(json, USER_ID_DB));
	}
	
	/**
	 * @return terminalIdDb
	 */
	String getTerminalIdDb() {
		return terminalIdDb;
	}
	
	/**
	 * @return usuarioIdDb
	 */
	String getUsuarioIdDb() {
		return usuarioIdDb;
	}
	
	/**
	 * @param activationCode the activationCode to set
	 */
	protected void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
	
	/**
	 * @param applicationIdDB
	 */
	private void setApplicationIdDb(String applicationIdDB) {
		this.applicationIdDb = applicationIdDB;
	}
	
	/**
	 * @param terminalIdDb the terminalIdDb to set
	 */
	private void setTerminalIdDb(String terminalIdDb) {
		this.terminalIdDb = terminalIdDb;
	}
	
	/**
	 * @param usuarioIdDb the usuarioIdDb to set
	 */
	private void setUsuarioIdDb(String usuarioIdDb) {
		this.usuarioIdDb = usuarioIdDb;
	}

	
}
