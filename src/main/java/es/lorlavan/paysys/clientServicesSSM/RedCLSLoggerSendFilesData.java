package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.logger.LoggerCipherKey;

import java.util.Calendar;

public class RedCLSLoggerSendFilesData extends RedCLSGenericLibraryData {
	
	/** Llave de cifrado para generar el código de autenticación */
	private LoggerCipherKey cipherKey = null;
	
	/** Datos de fuc, terminal, usuario, etc... */
	private RedCLSTerminalData termData = null;
	
	/** En este calendar se pasa le fecha en la que se generó el fichero antes de ser cerrado */
	private Calendar calendar = null;
	
	public RedCLSLoggerSendFilesData(final Context context,
									final LoggerCipherKey cipherKey,
									final RedCLSTerminalData termData,
									final Calendar calendar) {
		super();
		
		this.setContext(context);
		this.setTermData(termData);
		this.setCalendar(calendar);
	}
	
	
	/**
	 * @return Genera el log date concatenando año, mes y día del calendar
	 */
	private String generateLogDate() {
		final StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(this.calendar.get(Calendar.YEAR));
		stringBuilder.append(this.calendar.get(Calendar.MONTH));
		stringBuilder.append(this.calendar.get(Calendar.DAY_OF_MONTH));
		
		return stringBuilder.toString();
	}
	
	

	/**
	 * @param sequence contador de líneas que tiene el fichero
	 * Sha(FUC + TERMINAL + TYPE + LOG_DATE + USER_NAME + SEQUENCE +
	 * APPLICATION_LICENSE + DEVICE_ID + BUNDLE + ACTIVATION_CODE + USER_SIGNATURE)
	 * @return La firma Sha digerida
	 */
	private String generateSignature(final int sequence) {
		final StringBuilder result = new StringBuilder();
		

		result.append(this.getTermData().getFuc());
		result.append(this.getTermData().getTerminal());
		result.append(this.getTermData().getType());
		result.append(this.generateLogDate());
		result.append(this.getTermData().getUser().getName());
		result.append(sequence);
		result.append(RedCLSConfigurationLibrary.getAppLicense()); // Licencia
		result.append(RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(this.getContext())); // ID del dispositivo
		result.append(RedCLSClientServicesSSMUtils.getAppBundle(this.getContext())); // bundle del merchant
		result.append(this.getTermData().getUser().getActivationCode(this.getContext())); // código de activación
		result.append(this.getTermData().getUserSignature()); // Firma del usuario
		
		String sha = null;
		
		try {
			sha = RedCLSCifradoUtil.SHA(result.toString());
		} catch (RedCLSCifradoException e) {//NOSONAR
			//Error generando la firma
		}
		
		return sha;
	}
	

	@Override
	public String generateXML() {
		
		String result = null;
		if(this.isParametersValid()){
			final StringBuffer xml = new StringBuffer();
			
			
			
			result = xml.toString();
		}
		
		return result;
	}
	

	/**
	 * @return calendar
	 */
	protected Calendar getCalendar() {
		return this.calendar;
	}


	/**
	 * @return the cipherKey
	 */
	protected LoggerCipherKey getCipherKey() {
		return this.cipherKey;
	}


	/**
	 * @return nombre del fichero
	 */
	protected String getFileName() {
		return "fil";
	}


	/**
	 * @return the termData
	 */
	protected RedCLSTerminalData getTermData() {
		return this.termData;
	}
	
	protected boolean isParametersValid() {
		return this.getTermData().getFuc() != null &&
				this.getTermData().getTerminal() != null &&
				this.generateLogDate() != null &&
				this.getTermData().getUser().getName() != null;
	}


	/**
	 * Asigna el calendar
	 * @param calendar
	 */
	protected void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}


	/**
	 * @param cipherKey the cipherKey to set
	 */
	protected void setCipherKey(LoggerCipherKey cipherKey) {
		this.cipherKey = cipherKey;
	}

	/**
	 * @param termData the termData to set
	 */
	protected void setTermData(RedCLSTerminalData termData) {
		this.termData = termData;
	}


}
