package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;
import es.lorlavan.paysys.logger.Logger;

import java.util.Arrays;

/**
 * <b>Descripción:</b> Datos para la operación de Confirmación.<br> 
 */
public class RedCLSConfirmationData extends RedCLSRefundData {

	/**
	 * <b>Descripción:</b> Constructor de la clase.<br>
	 * @param terminalData RedCLSTerminalData. Datos del terminal con el que se confirma.
	 * @param transactionData RedCLSTransactionData. Datos de transacción asociados a la confirmación.
	 */
	public RedCLSConfirmationData(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData) {
		super(terminalData, transactionData);
	}

	@Override
	protected String generateXML(Context context) {
		// ORDEN: CONFIRMACION + COMERCIO + TERMINAL + ID TERMINAL +PEDIDO + NUM OPERACION TRANSACCION ORIGINAL+ IMPORTE + TIMESTAMP + firmaUnica  + CLAVEFIRMA 
		String CONFIRMACION ="CONFIRMACION";		
		// The order of the hash fields must match the comment above, and the merchant key must
		// stay last, because the log line drops only the final element to keep the key out of the
		// log.
		String[] datosFirmaHash = { CONFIRMACION, getTerminalData().getFuc(), 
				getTerminalData().getTerminal(), getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "",				
				getTransactionData().getOrder(), getTransactionData().getIdentifierRTS(), getTransactionData().getAmount(), 
				getTimestamp(),  getTerminalData().getFirmaUnica(), getTerminalData().getMerchantKey() } ;
		// Se registran los datos de la firma sin la clave y se calcula la firma
				Logger.writeToFile("Cadena firma: "+ Arrays.toString(Arrays.copyOf(datosFirmaHash, datosFirmaHash.length - 1)));

		String firma = RedCLSiTPVPCUtils.generacionFirmaHexSHA(datosFirmaHash);
		
		String xmlPlantilla = "<Operaciones version='6.0'><comunicacionContable tipo='CONFIRMACION'><datosEntrada><comercio>#comercio</comercio><terminal>#terminal</terminal><idTerminal>#idTerminalE</idTerminal><pedidoBase>#pedido</pedidoBase><importe>#importe</importe><factura>#factura</factura><idRTSOriginal>#idRTSOriginal</idRTSOriginal><timestamp>#timestamp</timestamp><firmaUnica>#FIRMAUNICA</firmaUnica><firma>#firma</firma></datosEntrada></comunicacionContable></Operaciones>";
		String xml = xmlPlantilla.replaceAll("#comercio", getTerminalData().getFuc())
				.replaceAll("#terminal", getTerminalData().getTerminal())
				.replaceAll("#idTerminalE", getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "")
				.replaceAll("#pedido", getTransactionData().getOrder())
				.replaceAll("#importe", getTransactionData().getAmount())
				.replaceAll("#factura", getTransactionData().getInvoice()!= null && getTransactionData().getInvoice().length() > 0 ? getTransactionData().getInvoice() :  ""+getTimestamp())
				.replaceAll("#idRTSOriginal", getTransactionData().getIdentifierRTS())
				.replaceAll("#timestamp", getTimestamp())
				.replace("#FIRMAUNICA", getTerminalData().getFirmaUnica() )
				.replaceAll("#firma", firma)
				;
			
		return xml;
	}
}
