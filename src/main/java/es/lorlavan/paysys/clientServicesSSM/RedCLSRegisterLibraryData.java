package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;

/**
 * Esta clase contiene los datos de la operación de registro que se han de enviar al Framework
 * tras la inicialización: registra la contraseña del usuario para los ids que devolvió el init.
 *
 * Formato (lo decide esta clase; el servidor de pruebas lo sigue):
 * <registro><userId/><pwd/><terId/><appId/><idDisp/><bundle/><verSdk/><verApp/><so/><dc/><hc/></registro>
 * - pwd: la contraseña en TDES con la clave IdDisp + Licencia app + Código de activación + DC.
 * - dc: 1, el siguiente al del init (0); RedCLSUserInfoManager solo acepta dc mayores que 0.
 * - hc: SHA de userId + pwd + terId + appId + idDisp + bundle + verSdk + verApp + so + dc
 *   + Licencia app + idDisp + bundle + Código de activación.
 */
class RedCLSRegisterLibraryData extends RedCLSGenericLibraryData {

	private String userId = null;
	private String pwd = null;
	private String terId = null;
	private String appId = null;
	private String idDisp = null;
	private String bundle = null;
	private String verSDK = null;
	private String verApp = null;
	private String operativeSystem = null;
	private String activationCode = null;
	private int controlDigit = -1; // Se parte de un conjunto Vacio

	/**
	 * Constructor principal de la clase
	 * @param context
	 * @param usuarioIdDb id del usuario devuelto por el init
	 * @param pass contraseña en claro
	 * @param terminalIdDb id del terminal devuelto por el init
	 * @param applicationIdDb id de la aplicación devuelto por el init
	 * @param activationCode código de activación devuelto por el init
	 */
	public RedCLSRegisterLibraryData(Context context, String usuarioIdDb, String pass, String terminalIdDb,
									 String applicationIdDb, String activationCode) {
		this.setContext(context);
		this.userId = usuarioIdDb;
		this.terId = terminalIdDb;
		this.appId = applicationIdDb;
		this.activationCode = activationCode;
		this.idDisp = RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(context);
		this.bundle = RedCLSClientServicesSSMUtils.getAppBundle(context);
		this.verSDK = RedCLSConfigurationLibrary.getVerSdk();
		this.verApp = RedCLSClientServicesSSMUtils.getVerApp(context);
		this.operativeSystem = RedCLSClientServicesSSMUtils.getOperativeSystem();
		this.controlDigit = 1;
		/*
		 * La contraseña hay que ubicarla al final, ya que la contraseña del TdES depende
		 * de ControlDigit
		 */
		this.setPwd(pass);
	}

	/**
	 * Genera la firma de los parámetros de la operación de registro
	 *
	 * @return SHA, o null si no se pudo generar
	 */
	private String generateSignature() {

		final StringBuilder cadena = new StringBuilder();

		cadena.append(this.userId);
		cadena.append(this.pwd); // Contraseña en Encriptación Tdes
		cadena.append(this.terId);
		cadena.append(this.appId);
		cadena.append(this.idDisp);
		cadena.append(this.bundle);
		cadena.append(this.verSDK);
		cadena.append(this.verApp);
		cadena.append(this.operativeSystem);
		cadena.append(this.getControlDigit());

		cadena.append(RedCLSConfigurationLibrary.getAppLicense()); //Licencia de la app
		cadena.append(this.idDisp);
		cadena.append(this.bundle);
		cadena.append(this.activationCode);

		String result = null;

		try {
			result = RedCLSCifradoUtil.SHA(cadena.toString());
		} catch (RedCLSCifradoException e) {
			//Error generando la firma
		}

		return result;
	}

	/**
	 * @return la petición, o null si faltan parámetros o no se pudo firmar
	 * @see es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData#generateXML()
	 */
	@Override
	public String generateXML() {

		String result = null;

		if (isParametersValid()) {

			final String hashCode = this.generateSignature();

			if (hashCode != null) {
				final StringBuilder peticion = new StringBuilder();
				peticion.append("<").append(RedCLSClientServicesSSMUtils.REGISTER_PARAMETER_SSM).append(">")
						.append("<userId>").append(this.userId).append("</userId>")
						.append("<pwd>").append(this.pwd).append("</pwd>")
						.append("<terId>").append(this.terId).append("</terId>")
						.append("<appId>").append(this.appId).append("</appId>")
						.append("<idDisp>").append(this.idDisp).append("</idDisp>")
						.append("<bundle>").append(this.bundle).append("</bundle>")
						.append("<verSdk>").append(this.verSDK).append("</verSdk>")
						.append("<verApp>").append(this.verApp).append("</verApp>")
						.append("<so>").append(this.operativeSystem).append("</so>")
						.append("<dc>").append(this.getControlDigit()).append("</dc>")
						/* Firma de los parametros: */
						.append("<hc>").append(hashCode).append("</hc>")
						.append("</").append(RedCLSClientServicesSSMUtils.REGISTER_PARAMETER_SSM).append(">");

				result = peticion.toString();
				Log.d("peticion registro paysys", result.replace(this.pwd, RedCLSGenericLibraryResponse.hideDataWithStars(this.pwd)));
			}
		}

		return result;
	}

	/**
	 * Obtiene el dígito de control utilizado del TDES
	 *
	 * @return the controlDigit
	 */
	int getControlDigit() {
		return controlDigit;
	}

	/**
	 * Comprueba que los parámetros no son NULL antes
	 * de generar la cadena XML a enviar en la peticion al servidor
	 * @return true si los parámetros son válidos
	 */
	private boolean isParametersValid() {
		return this.userId != null
				&& this.pwd != null
				&& this.terId != null
				&& this.appId != null
				&& this.idDisp != null
				&& this.bundle != null
				&& this.verSDK != null
				&& this.verApp != null
				&& this.operativeSystem != null
				&& this.activationCode != null
				&& this.getControlDigit() >= 0;
	}

	/**
	 * Rellena la contraseña, primero encriptando
	 *
	 * La contraseña de encriptación depende de IdDisp + Licencia app + Código de activación + DC
	 *
	 * @param pass contraseña en claro
	 */
	private void setPwd(String pass) {
		this.pwd = RedCLSCifradoUtil.encryptTdes(pass, this.idDisp
				+ RedCLSConfigurationLibrary.getAppLicense() + this.activationCode + this.getControlDigit());
	}
}
