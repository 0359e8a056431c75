/*
 * Builds the signed XML request bodies for a refund: one that points to an earlier transaction by
 * order and RTS identifier, and one that carries a card track instead of an original operation.
 * Each generator fills a fixed template by swapping #-prefixed placeholders for terminal and
 * transaction values. It also computes a signature over those same values plus the operation name
 * and the merchant key. The key goes only into the signature and is never written into the XML.
 * The manager class below sends the output of either generator.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

public class RedCLSRefundData extends RedCLSGenericOperativeData
{
	/**
	 * Supplies order, amount, invoice and RTS identifier to both generators, so it must be
	 * non-null before either generator or toString runs.
	 */
	private RedCLSTransactionData transactionData = null;
	/**
	 * Card track sent by the refund without original; only the three-argument constructor sets it,
	 * and generateXMLSinOriginal reads it for both the signature and the message.
	 */
	private String returnTrack;
	
	public RedCLSRefundData(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData)
	{
		// Terminal data goes to the parent constructor, whose getters later supply FUC, terminal,
		// optional terminal id, merchant key, firma-única flag and timestamp.
		super(terminalData, 2);
		
		this.setTransactionData(transactionData);
	}
	
	public RedCLSRefundData(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData, String returnTrack)
	{
		this(terminalData, transactionData);
		
		this.returnTrack = returnTrack;
	}

	@Override
	protected String generateXML(Context ctx)
	{
		String message = "";

		String TAGxDATA			= "<Operaciones version='6.0'>" +
		    "<comunicacionContable tipo='DEVOLUCION'>" +
						"<datosEntrada>" +
							"<comercio>#comercio</comercio>" +
							"<terminal>#terminal</terminal>" +
							"<idTerminal>#idterminalE</idTerminal>" +
							"<pedidoBase>#pedido</pedidoBase>" +
							"<importe>#importe</importe>" +
							"<factura>#factura</factura>" +
							"<idRTSOriginal>#idRTSOriginal</idRTSOriginal>" +
							"<timestamp>#timestamp</timestamp>" +
							"<firmaUnica>#FIRMAUNICA</firmaUnica>" +
							"<firma>#firma</firma>" +
						"</datosEntrada>" +
					"</comunicacionContable>" +
				"</Operaciones>";
		
		// Signature input is the operation name, FUC, terminal, terminal id (empty when null, as
		// in the message), order, RTS identifier, amount, timestamp and firma-única flag as text,
		// then the merchant key; a value changed in the message but not here would make the two
		// disagree.
		String firmaSrcHecho = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{
																					"DEVOLUCION",
																					this.getTerminalData().getFuc(),
																					this.getTerminalData().getTerminal(),
																					this.getTerminalData().getIdTerminalE() != null ? this.getTerminalData().getIdTerminalE() : ""  ,
																					this.getTransactionData().getOrder(),
																					this.getTransactionData().getIdentifierRTS(),
																					this.getTransactionData().getAmount(),
																					this.getTimestamp(),
																					String.valueOf(this.getTerminalData().getFirmaUnica()),
																					this.getTerminalData().getMerchantKey()
																					});
		// When the invoice is null or empty the timestamp is used instead, so a timestamp of 123
		// yields <factura>123</factura>; #firma is replaced last, after every other placeholder is
		// filled.
		message = TAGxDATA.replaceAll("#comercio", this.getTerminalData().getFuc())
				.replaceAll("#terminal", this.getTerminalData().getTerminal())
				.replaceAll("#idterminalE", this.getTerminalData().getIdTerminalE() != null ? this.getTerminalData().getIdTerminalE() : "")
				.replaceAll("#pedido", this.getTransactionData().getOrder())
				.replaceAll("#importe", this.getTransactionData().getAmount())
				.replaceAll("#factura", this.getTransactionData().getInvoice() != null && this.getTransactionData().getInvoice().length() > 0 ? this.getTransactionData().getInvoice() : ""+this.getTimestamp())
				.replaceAll("#idRTSOriginal", this.getTransactionData().getIdentifierRTS())
				.replaceAll("#timestamp", this.getTimestamp())
				.replace("#FIRMAUNICA", String.valueOf(this.getTerminalData().getFirmaUnica()))
				.replaceAll("#firma", firmaSrcHecho);
		
		return message;
	}

	protected String generateXMLSinOriginal(Context ctx)
	{
		String message = "";

		String TAGxDATA = 	"<Operaciones version='6.4'>" +
			  "<comunicacionContable tipo='DEVOLSINORIG'>" +
			    "<datosEntrada>" +
			    	"<comercio>#comercio</comercio>" +
				    "<terminal>#terminal</terminal>" +
				    "<idTerminal>#idterminalE</idTerminal>" +
				    "<pistaDevolucion>#pistadevolucion</pistaDevolucion>" +
				    "<importe>#importe</importe>" +
				    "<factura>#factura</factura>" +
				    "<opcionesPago>N</opcionesPago>" +
				    "<tipoServicio>16.2</tipoServicio>" +
				    "<timestamp>#timestamp</timestamp>" +
				    "<firmaUnica>#firmaUnica</firmaUnica>" +
				    "<firma>#firma</firma>" +
			    "</datosEntrada>" +
			  "</comunicacionContable>" +
			"</Operaciones>";
		
		// Same scheme as the refund with an original, but the card track takes the place of order
		// and RTS identifier, and the operation name differs.
		String firmaSrcHecho = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{
																					"DEVOLSINORIG",
																					this.getTerminalData().getFuc(),
																					this.getTerminalData().getTerminal(),
																					this.getTerminalData().getIdTerminalE() != null ? this.getTerminalData().getIdTerminalE() : ""  ,
																					this.returnTrack,
																					this.getTransactionData().getAmount(),
																					this.getTimestamp(),
																					String.valueOf(this.getTerminalData().getFirmaUnica()),
																					this.getTerminalData().getMerchantKey()
		});
		// #firmaUnica must be replaced before #firma, because replacing #firma first would also
		// hit the start of #firmaUnica and leave the text Unica after the signature.
		message = TAGxDATA.replaceAll("#comercio", this.getTerminalData().getFuc())
			.replaceAll("#terminal", this.getTerminalData().getTerminal())
			.replaceAll("#idterminalE", this.getTerminalData().getIdTerminalE() != null ? this.getTerminalData().getIdTerminalE() : "")
			.replaceAll("#pistadevolucion", this.returnTrack)
			.replaceAll("#importe", this.getTransactionData().getAmount())
			.replaceAll("#factura", this.getTransactionData().getInvoice() != null && this.getTransactionData().getInvoice().length() > 0 ? this.getTransactionData().getInvoice() : ""+this.getTimestamp())
			.replaceAll("#timestamp", this.getTimestamp())
			.replaceAll("#firmaUnica", String.valueOf(this.getTerminalData().getFirmaUnica()))
			.replaceAll("#firma", firmaSrcHecho);
		
		return message;
	}

	public RedCLSTransactionData getTransactionData()
	{
		return this.transactionData;
	}

	public void setTransactionData(RedCLSTransactionData transactionData)
	{
		this.transactionData = transactionData;
	}

	@Override
	public String toString()
	{
		String datosString =
				"RedCLSRefundData{" +
				"transactionData=" + this.transactionData.toString()
				+ "}";

		return datosString;
	}

}
