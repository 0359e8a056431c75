/*
 * Base for operation data that subclasses render as XML through generateXML. It holds the terminal
 * data and a timestamp. Subclasses can sign their XML with generateSignature, which picks an HMAC
 * or a SHA hash depending on the login state, or with getSignatureMessage256, which always hashes
 * through CifradoUtil.sha256. Both hashing paths append the same license and terminal credentials
 * to the XML before hashing.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public abstract class RedCLSGenericOperativeData {
	
	private RedCLSTerminalData terminalData = null;
	
	private String timestamp = null;
	
	protected int type = -1;
	
	
	/**
	 * Loops until RedCLSTimeUtil returns a non-null formatted date; if it never does, this
	 * constructor never returns. messageType is passed only to RedCLSTimeUtil.
	 */
	public RedCLSGenericOperativeData(RedCLSTerminalData terminalData, int messageType) {
		setTerminalData(terminalData);
		
		RedCLSTimeUtil timeUtil = new RedCLSTimeUtil(messageType);

		String timeValue = null;

		while (timeValue == null) {
			timeValue = timeUtil.getFormattedDate();
		}

		setTimestamp(timeValue);
	}

	public RedCLSGenericOperativeData(RedCLSTerminalData terminalData, String timestamp) {
		setTerminalData(terminalData);
		setTimestamp(timestamp);
	}

	abstract protected String generateXML(Context context);

	/**
	 * With login state CODIGO_ACTIVADO, it signs with HMAC using the cipher stored in
	 * LTPreferences. Otherwise it hashes the XML followed by the license, device identifier, app
	 * bundle, activation code and user signature. Any exception in the try, including one from a
	 * null terminal or user, gives null.
	 */
	String generateSignature(Context context, String xmlToSign) {
		String signature;
		
		LTPreferences preferences = LTPreferences.getInstance(context);
		try {
			signature = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context) == LoginTransState.CODIGO_ACTIVADO
					? CifradoUtil.firmaDatosHMAC(xmlToSign, preferences.getCipher())
					: RedCLSCifradoUtil.SHA(
											xmlToSign
												+ RedCLSConfigurationLibrary.getAppLicense()
												+ getTerminalData().getUser().getUniqueDispositiveIdentifier(context)
												+ getTerminalData().getUser().getAppBundle(context)
												+ getTerminalData().getUser().getActivationCode(context)
												+ getTerminalData().getUserSignature());
		} catch (Exception exec) {
			signature = null;
		}
		
		return signature;
	}

	/**
	 * SHA-256 signature of the message together with the terminal's credentials.
	 * @param context : Context of the Application.
	 * @param xmlToSign : xmlToSign.
	 * @return : String with the hashed string.
	 */
	protected String getSignatureMessage256(Context context, String xmlToSign) {
		String signature;

		// The string is built outside the try, so a null terminal data or user throws to the
		// caller; only failures inside sha256 return null.
		String stringToSign = xmlToSign +
				RedCLSConfigurationLibrary.getAppLicense() +
				getTerminalData().getUser().getUniqueDispositiveIdentifier(context) +
				getTerminalData().getUser().getAppBundle(context) +
				getTerminalData().getUser().getActivationCode(context) +
				getTerminalData().getUserSignature();
		try {

			signature = CifradoUtil.sha256(stringToSign);

		} catch (Exception exec) {
			signature = null;
		}

		return signature;
	}

	public RedCLSTerminalData getTerminalData() {
		return terminalData;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	protected void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}
	
	protected void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(int type) {
		this.type = type;
	}
}
