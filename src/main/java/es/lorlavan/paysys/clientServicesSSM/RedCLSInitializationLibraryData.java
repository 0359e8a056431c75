package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;

/**
 * Esta clase contiene los datos de la operación de inicialización que se 
 * han de enviar al Framework de póss.
 *
 */
class RedCLSInitializationLibraryData extends RedCLSGenericLibraryData {
	
	private String user = null;
	private String idDisp = null;
	private String bundle = null;
	private String verSDK = null;
	private String verApp = null;
	private String operativeSystem = null;
	private int controlDigit = -1; // Se parte de un conjunto Vacio

	/**
	 * Constructor principal de la clase
	 * @param context
	 * @param user
	 */
	public RedCLSInitializationLibraryData(Context context, String user) {
		this.setContext(context);
		this.setIdDisp(RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(context));
		this.setBundle(RedCLSClientServicesSSMUtils.getAppBundle(context));
		this.setVerSDK(RedCLSConfigurationLibrary.getVerSdk());
		this.setVerApp(RedCLSClientServicesSSMUtils.getVerApp(context));
		this.setOperativeSystem(RedCLSClientServicesSSMUtils.getOperativeSystem());
		this.setControlDigit(0);
		/*
		 * El user hay que ubicarlo al final, ya que la contraseña del TdES depende
		 * de ControlDigit
		 */
		this.setUser(user);
	}
	
	/**
	 * Genera la firma de los parámetros de la operación de inicialización
	 *
	 * @return SHA, o null si no se pudo generar
	 */
	private String generateSignature() {

		final StringBuilder cadena = new StringBuilder();

		cadena.append(this.getUser()); //USER -> Contiene el usuario en Encriptación Tdes
		cadena.append(this.getIdDisp());
		cadena.append(this.getBundle());
		cadena.append(this.getVerSDK());
		cadena.append(this.getVerApp());
		cadena.append(this.getOperativeSystem());
		cadena.append(this.getControlDigit());

		cadena.append(RedCLSConfigurationLibrary.getAppLicense()); //Licencia de la app
		cadena.append(this.getIdDisp());
		cadena.append(this.getBundle());

		String result = null;

		try {
			result = RedCLSCifradoUtil.SHA(cadena.toString());
		} catch (RedCLSCifradoException e) {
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
		
		if(isParametersValid()){
			
			final String hashCode = this.generateSignature();

			final StringBuffer peticion = new StringBuffer();

			if (hashCode != null) {
				peticion.append("<init>");
				peticion.append("<user>");
				peticion.append(this.getUser());
				peticion.append("</user>");
				peticion.append("<idDisp>");
				peticion.append(this.getIdDisp());
				peticion.append("</idDisp>");
				peticion.append("<bundle>");
				peticion.append(this.getBundle());
				peticion.append("</bundle>");
				peticion.append("<verSdk>");
				peticion.append(this.getVerSDK());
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
				peticion.append(hashCode);
				peticion.append("</hc>");
				peticion.append("</init>");

				result = peticion.toString();
				Log.d("peticion init paysys", result);
			}
		}
		
		return result;
	}
	
	/**
	 * Obtiene el bundle
	 * 
	 * @return the bundle
	 */
	protected String getBundle() {
		return bundle;
	}

	/**
	 * Obtiene el dígito de control utilizado del TDES
	 * 
	 * @return the controlDigit
	 */
	protected int getControlDigit() {
		return controlDigit;
	}

	/**
	 * Obtiene la idDisp
	 * 
	 * @return the idDisp
	 */
	protected String getIdDisp() {
		return idDisp;
	}

	/**
	 * Obtiene el sistema operativo
	 * 
	 * @return the operativeSystem
	 */
	protected String getOperativeSystem() {
		return operativeSystem;
	}

	/**
	 * Obtiene el nombre de usuario cifrado
	 * 
	 * @return the user
	 */
	protected String getUser() {
		return user;
	}

	/**
	 * Obtiene la versión de la aplicación
	 * 
	 * @return the verApp
	 */
	protected String getVerApp() {
		return verApp;
	}

	/**
	 * Obtiene la versión del SDK
	 * 
	 * @return the verSDK
	 */
	protected String getVerSDK() {
		return verSDK;
	}
	
	/**
	 * Comprueba que los parámetros no son NULL antes
	 * de generar la cadena XML a enviar en la peticion al servidor
	 * @return true si los parámetros son válidos
	 */
	protected boolean isParametersValid() {
		return 
				this.getUser()!=null &&
				this.getIdDisp()!=null &&
				this.getBundle()!=null &&
				this.getVerSDK()!=null &&
				this.getVerApp()!=null &&
				this.getOperativeSystem()!=null &&
				this.getControlDigit()>=0;
	}

	/**
	 * @param bundle
	 *            the bundle to set
	 */
	protected void setBundle(String bundle) {
		this.bundle = bundle;
	}

	/**
	 * Rellena el dígito de control
	 * 
	 * @param controlDigit
	 *            the controlDigit to set
	 */
	protected void setControlDigit(int controlDigit) {
		this.controlDigit = controlDigit;
	}

	/**
	 * Se rellen idDisp
	 * 
	 * @param idDisp
	 *            the idDisp to set
	 */
	protected void setIdDisp(String idDisp) {
		this.idDisp = idDisp;
	}

	/**
	 * Rellena el sistema operativo
	 * 
	 * @param operativeSystem
	 *            the operativeSystem to set
	 */
	protected void setOperativeSystem(String operativeSystem) {
		this.operativeSystem = operativeSystem;
	}

	/**
	 * Rellena el usuario, primero encriptando
	 * 
	 * La contraseña de encriptación depende de IdDisp + Licencia app + DC
	 * 
	 * @param user
	 *            the user to set
	 */
	protected void setUser(String user) {
		this.user = RedCLSCifradoUtil.encryptTdes(user, this.getIdDisp()
				+ RedCLSConfigurationLibrary.getAppLicense() + this.getControlDigit());
	}

	/**
	 * Rellena la versión de la aplicación
	 * 
	 * @param verApp
	 *            the verApp to set
	 */
	protected void setVerApp(String verApp) {
		this.verApp = verApp;
	}

	/**
	 * Rellena la versión del SDK
	 * 
	 * @param verSDK
	 *            the verSDK to set
	 */
	protected void setVerSDK(String verSDK) {
		this.verSDK = verSDK;
	}

	@Override
	public String toString() {
		return "RedCLSInitializationLibraryData [user=" + user + ", idDisp="
				+ idDisp + ", bundle=" + bundle + ", verSDK=" + verSDK
				+ ", verApp=" + verApp + ", operativeSystem="
				+ operativeSystem + ", controlDigit=" + controlDigit + "]";
	}
}
