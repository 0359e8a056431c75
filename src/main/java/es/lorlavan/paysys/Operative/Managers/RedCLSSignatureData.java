package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

/**
 * Clases que encapsula los datos de una peticion de envio de firma
 * 
 */
public class RedCLSSignatureData extends RedCLSGenericOperativeData {

	private RedCLSTransactionData transactionData = null;
	private byte[] signature = null;
	private Integer format = null;

	/**
	 * Creador de DatosFirma
	 * 
	 * @param terminalData
	 *            Datos del terminal de pago
	 * 
	 * @param transactionData
	 *            Datos de la transacción sobre la que se firma
	 * 
	 * @param signature
	 *            imagen de la firma
	 * 
	 * @param format
	 *            Formato de la imagen de la firma
	 * 
	 */
	public RedCLSSignatureData(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData,
			byte[] signature, int format) {
		super(terminalData, 3);
		this.setTransactionData(transactionData);
		this.setSignature(signature);
		this.setFormat(format);

	}

	/**
	 * Getter de Formato de firma
	 * 
	 * @return Devuelve el Formato de la firma
	 */
	public Integer getFormat() {
		return format;
	}

	/**
	 * Getter de Firma
	 * 
	 * @return Devuelve Firma
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * Getter de Datos de la Transacion
	 * 
	 * @return Devuelve Transaccion
	 */
	public RedCLSTransactionData getTransactionData() {
		return transactionData;
	}

	/**
	 * Setter de Formato de Firma
	 * 
	 * @param format
	 *            Formato de firma
	 */
	public void setFormat(Integer format) {
		this.format = format;
	}

	/**
	 * Setter de Firma
	 * 
	 * @param signature
	 *            Firma de la operativa
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/**
	 * Setter de Transaccion
	 * 
	 * @param transactionData
	 *            Datos de la operativa
	 */
	public void setTransactionData(RedCLSTransactionData transactionData) {
		this.transactionData = transactionData;
	}

	@Override
	protected String generateXML(Context applicationContext) {
		return null;
	}
}
