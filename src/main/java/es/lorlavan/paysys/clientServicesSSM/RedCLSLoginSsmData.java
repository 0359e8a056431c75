package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.logger.Logger;

/**
 * Contiene los datos de la operación de Login que deben ser enviados al Framework
 *
 */
class RedCLSLoginSsmData extends RedCLSGenericLibraryData {

	private String TAG = getClass().getName();

	private String userId = null;
	private String pwd = null;
	private String terId = null;
	private String appId = null;
	private String verSdk = null;
	private String verApp = null;
	private String operativeSystem = null;
	private int controlDigit = -1; // Se parte de un conjunto Vacio
	private String activationCode = null;

	/**
	 * Constructor principal de la clase
	 * @param data
	 */
	public RedCLSLoginSsmData(final RedCLSLoginData data) {

		// Se obtiene la información del usuario
		RedCLSUserInfo userInfo = RedCLSUserInfoManager.getInfo(data.getContext(), data.getUser());
		
		if(userInfo!=null){
			this.setContext(data.getContext());
			
			this.setUserId(userInfo.getUserId());
			this.setPwd(data.getPass(), userInfo.getUserId());
			this.setTerId(userInfo.getTerId());
			this.setAppId(userInfo.getAppId());
			this.setVerSdk(RedCLSConfigurationLibrary.getVerSdk());
			this.setVerApp(RedCLSClientServicesSSMUtils.getVerApp(this.getContext()));
			this.setOperativeSystem(RedCLSClientServicesSSMUtils.getOperativeSystem());
			this.setControlDigit(userInfo.getNextDC(this.getContext()));
			this.setActivationCode(userInfo.getCodAct());
		}
	}
	
	/**
	 * Asigna código de activación
	 * @param activationCode the activationCode to set
	 */
	protected void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	

	/**
	 * @return the activationCode
	 */
	protected String getActivationCode() {
		return activationCode;
	}



	/**
	 * Construye el string para el cálculo de la firma
	 * @return String
	 */
	private String generateSignature() {

		final StringBuilder cadena = new StringBuilder();

		cadena.append(this.getUserId());
		cadena.append(this.getPwd());
		cadena.append(this.getTerId());
		cadena.append(this.getAppId());
		cadena.append(this.getVerSdk());
		cadena.append(this.getVerApp());
		cadena.append(this.getOperativeSystem());
		cadena.append(this.getControlDigit());

		cadena.append(RedCLSConfigurationLibrary.getAppLicense()); //Licencia de la app
		cadena.append(RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(this.getContext())); //ID del dispositivo
		cadena.append(RedCLSClientServicesSSMUtils.getAppBundle(this.getContext())); //bundle del merchant
		cadena.append(this.getActivationCode());
		
		cadena.append(this.getPwd());

		String result = null;

		try {
			result = RedCLSCifradoUtil.SHA(cadena.toString());
		} catch (RedCLSCifradoException e) {//NOSONAR
			//Error generando la firma
		}

		return result;
	}

	/**
	 * @return
	 * @see es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData#generateXML()
	 */
	@Override
	public String generateXML() {

		String result = null;

		if(this.isParametersValid()){

			final String firma = this.generateSignature();

			final StringBuilder peticion = new StringBuilder();

			if (firma != null) {
				peticion.append("<login>");
				peticion.append("<userId>");
				peticion.append(this.getUserId());
				peticion.append("</userId>");
				peticion.append("<pwd>");
				peticion.append(this.getPwd());
				peticion.append("</pwd>");
				peticion.append("<terId>");
				peticion.append(this.getTerId());
				peticion.append("</terId>");
				peticion.append("<appId>");
				peticion.append(this.getAppId());
				peticion.append("</appId>");
				peticion.append("<verSdk>");
				peticion.append(this.getVerSdk());
				peticion.append("</verSdk>");
				peticion.append("<verApp>");
				peticion.append(this.getVerApp());
				peticion.append("</verApp>");
				peticion.append("<so>");
				peticion.append(this.getOperativeSystem());
				peticion.append("</so>");
				peticion.append("<dc>");
				peticion.append(this.getControlDigit());
				peticion.append("</dc>");
				/* Firma de los parametros: */
				peticion.append("<hc>");
				peticion.append(firma);
				peticion.append("</hc>");
				peticion.append("</login>");

				result = peticion.toString();

				// La contraseña no se registra en claro en las trazas
				final String logResult = result.replace(this.getPwd(),
						RedCLSGenericLibraryResponse.hideDataWithStars(this.getPwd()));

				Log.d("peticion login paysys", logResult);
				Logger.writeToFile("peticion login: " + logResult);
			}
		}

		return result;
	}

	/**
	 * @return the appId
	 */
	String getAppId() {
		return appId;
	}

	/**
	 * @return the controlDigit
	 */
	int getControlDigit() {
		return controlDigit;
	}

	/**
	 * @return the operativeSystem
	 */
	String getOperativeSystem() {
		return operativeSystem;
	}

	/**
	 * @return the pwd cifrada
	 */
	String getPwd() {
		return pwd;
	}

	/**
	 * @return the terId
	 */
	String getTerId() {
		return terId;
	}

	/**
	 * @return the userId
	 */
	String getUserId() {
		return userId;
	}

	/**
	 * @return the verApp
	 */
	String getVerApp() {
		return verApp;
	}

	/**
	 * @return the verSdk
	 */
	String getVerSdk() {
		return verSdk;
	}

	boolean isParametersValid() {
		return getUserId()!=null
				&& getPwd()!=null
				&& getTerId()!=null
				&& getAppId()!=null
				&& getVerSdk()!=null
				&& getVerApp()!=null
				&& getOperativeSystem()!=null
				&& getControlDigit()>=0
				&& getActivationCode()!=null;
	}

	/**
	 * @param appId the appId to set
	 */
	void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @param controlDigit the controlDigit to set
	 */
	void setControlDigit(int controlDigit) {
		this.controlDigit = controlDigit;
	}

	/**
	 * @param operativeSystem the operativeSystem to set
	 */
	void setOperativeSystem(String operativeSystem) {
		this.operativeSystem = operativeSystem;
	}

	/**
	 * Asigna el valor del password, utilizado para la firma y enviado al
	 * servidor
	 * 
	 * @param password
	 * @param userName
	 */
	private void setPwd(final String password, final String userName) {

		final StringBuilder pwd = new StringBuilder();

		pwd.append(password);
		pwd.append(userName);

		String pwdSha = null;

		try {
			pwdSha = RedCLSCifradoUtil.SHA(pwd.toString());
		} catch (RedCLSCifradoException e) {
			Log.e(TAG, "Exception: Imposible setPwd");
		}

		this.pwd = pwdSha;
	}

	/**
	 * @param terId the terId to set
	 */
	void setTerId(String terId) {
		this.terId = terId;
	}

	/**
	 * @param userId the userId to set
	 */
	void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param verApp the verApp to set
	 */
	void setVerApp(String verApp) {
		this.verApp = verApp;
	}

	/**
	 * @param verSdk the verSdk to set
	 */
	void setVerSdk(String verSdk) {
		this.verSdk = verSdk;
	}

	@Override
	public String toString() {
		return "RedCLSLoginSsmData [TAG=" + TAG + ", userId=" + userId
				+ ", pwd=" + pwd + ", terId=" + terId + ", appId=" + appId
				+ ", verSdk=" + verSdk + ", verApp=" + verApp
				+ ", operativeSystem=" + operativeSystem + ", controlDigit="
				+ controlDigit + ", activationCode=" + activationCode + "]";
	}

}
