package es.lorlavan.paysys.iTPVPC;

import android.content.Context;
import android.util.Xml;

import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTaxfreeData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSTaxfreeProduct;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the XML requests of the iTPVPC web service for the operations driven by the PinPad, and
 * keeps the session of the web service.
 *
 * <p>Every request is written in one line, with no XML declaration and no blank text between tags.
 * PinPad requests (MSG_iTPVPC_*), sent by {@link RedCLSiTPVPCConection#peticioniTPVPC} inside the
 * CDATA of datosConfXML (validaConfiguracionPinPad) or datosOperXML (trataOperacionPinPad):
 * <pre>
 * &lt;Operaciones version="(petition version)"&gt;&lt;operacion&gt;
 *   &lt;PinPad&gt;
 *     &lt;VersionPUP&gt;6.1&lt;/VersionPUP&gt;         PUP version name given to the constructor
 *     &lt;Accion&gt;5&lt;/Accion&gt;                   step of the host the message answers, when the builder has one
 *     &lt;MsgPinPad&gt;HEX&lt;/MsgPinPad&gt;            PinPad message without framing (id, length, data) as upper-case
 *                                          hex of its ISO-8859-1 bytes; in MSG_iTPVPC_2010 the element takes
 *                                          the message name given to the constructor ("Msg2010")
 *     then, per builder: &lt;Msg0060&gt; (hex of the 0060 message), &lt;MonedaTitular&gt; (true: the card
 *     holder's currency, false: the local one), &lt;CodigoDivisa&gt; and &lt;ImporteDivisa&gt; (offered
 *     currency), &lt;CodigoAplazamiento&gt;, &lt;IdentificadorRTS&gt;, &lt;DatosAdicionales&gt;
 *   &lt;/PinPad&gt;
 *   &lt;datosCompra&gt;                          card operations only
 *     &lt;tipoPago&gt;1&lt;/tipoPago&gt;&lt;importe&gt;12.50&lt;/importe&gt;&lt;moneda&gt;978&lt;/moneda&gt;&lt;factura&gt;..&lt;/factura&gt;
 *     &lt;datosPropietarios/&gt;&lt;datosPropietariosExtra/&gt;&lt;aplazamiento/&gt;&lt;recurrente&gt;true&lt;/recurrente&gt;
 *   &lt;/datosCompra&gt;
 *   &lt;comercio/&gt;&lt;terminal/&gt;&lt;idTerminal/&gt;&lt;timestamp&gt;yyyyMMdd HHmmss&lt;/timestamp&gt;&lt;firmaUnica/&gt;&lt;firma/&gt;
 * &lt;/operacion&gt;&lt;/Operaciones&gt;
 * </pre>
 * Payment by reference (msgPagoReferencia, trataPeticionPago in xmlPeticion):
 * <pre>
 * &lt;Operaciones version="(petition version)"&gt;&lt;operacion&gt;&lt;datosPago&gt;&lt;referencia/&gt;&lt;/datosPago&gt;
 *   &lt;datosCompra&gt;&lt;tipoPago&gt;PAGO&lt;/tipoPago&gt;&lt;importe/&gt;&lt;moneda/&gt;&lt;datosExtra/&gt;&lt;datosAdicionales/&gt;&lt;/datosCompra&gt;
 *   &lt;comercio/&gt;&lt;terminal/&gt;&lt;idTerminal/&gt;&lt;timestamp/&gt;&lt;firmaUnica/&gt;&lt;firma/&gt;&lt;/operacion&gt;&lt;/Operaciones&gt;
 * </pre>
 * Receipt query (msgConsultaBoleta, trataPeticionBoletas in entradaXML, without CDATA):
 * <pre>
 * &lt;consultas version="2.4"&gt;&lt;consulta&gt;&lt;identificadorRTS/&gt;&lt;comercio/&gt;&lt;terminal/&gt;&lt;idTerminal/&gt;&lt;timestamp/&gt;&lt;firmaUnica/&gt;&lt;firma/&gt;&lt;/consulta&gt;&lt;/consultas&gt;
 * </pre>
 * Tax-free (MSG_TAXFREE, trataOperacionMultiIVA in xmlPeticion; the data carries no key, so it is not signed):
 * <pre>
 * &lt;Operaciones version="6.0"&gt;&lt;operacion&gt;&lt;datosCompra&gt;&lt;importe/&gt;&lt;moneda/&gt;&lt;identificadorRTS/&gt;&lt;paisTitular/&gt;
 *   &lt;productos&gt;&lt;producto&gt;&lt;descripcion/&gt;&lt;cantidad/&gt;&lt;iva/&gt;&lt;importe/&gt;&lt;/producto&gt;...&lt;/productos&gt;&lt;/datosCompra&gt;
 *   &lt;comercio/&gt;&lt;terminal/&gt;&lt;timestamp/&gt;&lt;/operacion&gt;&lt;/Operaciones&gt;
 * </pre>
 * An element whose value is null (or an empty optional text) is left out. firma is
 * {@link RedCLSiTPVPCUtils#generacionFirmaHexSHA} of the text of every element written before it,
 * in document order, followed by the merchant key (the terminal key when there is no merchant key).
 */
public class RedCLSiTPVPCGeneration {

	private static final String TAG = "redCLSiTPVPCGeneration";

	private final String petitionVersion;
	private final String fuc;
	private final String terminal;
	private final String pupVersionName;
	private final String msgName;
	private final String msgBody;
	private final String merchantKey;
	private final String terminalKey;
	private final String firmaUnica;
	private final String idTerminalE;
	// null until the web service hands a session
	private String idSesion;

	/**
	 * @param petitionVersion version attribute of the requests
	 * @param fuc merchant code
	 * @param terminal terminal number
	 * @param pupVersionName PUP version of the PinPad ("4.1" ... "8.1"), or "" without PinPad
	 * @param msgName name of the stored PinPad message ("Msg2010")
	 * @param msgBody stored PinPad message without framing, sent by MSG_iTPVPC_2010
	 * @param merchantKey key of the signature
	 * @param ctx context of the caller; the requests take nothing from it
	 * @param terminalKey key of the signature when there is no merchant key
	 * @param firmaUnica firmaUnica value of the terminal
	 * @param idTerminalE terminal identifier, or null
	 */
	public RedCLSiTPVPCGeneration(String petitionVersion, String fuc, String terminal, String pupVersionName, String msgName,
			String msgBody, String merchantKey, Context ctx, String terminalKey, String firmaUnica, String idTerminalE) {
		this.petitionVersion = petitionVersion;
		this.fuc = fuc;
		this.terminal = terminal;
		this.pupVersionName = pupVersionName;
		this.msgName = msgName;
		this.msgBody = msgBody;
		this.merchantKey = merchantKey;
		this.terminalKey = terminalKey;
		this.firmaUnica = firmaUnica;
		this.idTerminalE = idTerminalE;
	}

	public String getIdSesion() {
		return idSesion;
	}

	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}

	/**
	 * Initialization request with the stored 2010 message, or with the given one when not null.
	 */
	public String MSG_iTPVPC_2010(String msg) {
		return mensajePinPad("2010", null, msgName, msg != null ? msg : msgBody, null, 0, 0);
	}

	/**
	 * Symmetric key update: the 2012 or 2013 answer of the PinPad, or "" to end the update.
	 */
	public String MSG_iTPVPC_2012_2013(int accion, String msg) {
		return mensajePinPad("2012_2013", accion, "MsgPinPad", msg, null, 0, 0);
	}

	/**
	 * Software download: the 4011 or 4012 answer of the PinPad.
	 */
	public String MSG_iTPVPC_4011_4012(String msg) {
		return mensajePinPad("4011_4012", null, "MsgPinPad", msg, null, 0, 0);
	}

	/**
	 * Card operation with the 0100, 0200, 0010, 0102 or 0060 message of the PinPad.
	 *
	 * @param msg0060 hex of the 0060 message, or null
	 */
	public String MSG_iTPVPC_0100_0200_0010_0102_0060(Integer accion, String msg, RedCLSOperativeWithCardData data, int tipoPago,
			int currency, String msg0060) {
		return mensajePinPad("0100_0200_0010_0102_0060", accion, "MsgPinPad", msg, data, tipoPago, currency,
				"Msg0060", vacioNull(msg0060));
	}

	/**
	 * Card operation with the currency chosen by the card holder (DCC).
	 *
	 * @param monedaTitular "true" for the card holder's currency, "false" for the local one
	 * @param dcc currency offered by the host, or null
	 */
	public String MSG_iTPVPC_0200_0100_0010_monedaTitular(int accion, String msg, RedCLSOperativeWithCardData data, int tipoPago,
			int currency, String monedaTitular, RedCLSDccSelectionData dcc) {
		return mensajePinPad("0200_0100_0010_monedaTitular", accion, "MsgPinPad", msg, data, tipoPago, currency,
				"MonedaTitular", monedaTitular,
				"CodigoDivisa", dcc != null ? dcc.getCurrencyChangeCode() : null,
				"ImporteDivisa", dcc != null ? dcc.getCurrencyChangeAmount() : null);
	}

	/**
	 * Card operation with the deferred payment chosen.
	 */
	public String MSG_iTPVPC_0020_0100_0210_deferPayment(int accion, String msg, RedCLSOperativeWithCardData data, int tipoPago,
			int currency, String codAplazamiento) {
		return mensajePinPad("0020_0100_0210_deferPayment", accion, "MsgPinPad", msg, data, tipoPago, currency,
				"CodigoAplazamiento", codAplazamiento);
	}

	/**
	 * End of an EMV operation: the 0101 message of the PinPad for the operation idRts.
	 */
	public String MSG_iTPVPC_0101(String msg, String idRts, RedCLSOperativeWithCardData data, int tipoPago, int currency) {
		return mensajePinPad("0101", null, "MsgPinPad", msg, data, tipoPago, currency, "IdentificadorRTS", idRts);
	}

	/**
	 * Signature taken on the PinPad: the 0040 message for the operation idRts.
	 */
	public String MSG_iTPVPC_0101_0040(String msg, String idRts, RedCLSOperativeWithCardData data, int tipoPago, int currency,
			String datosAdicionales, int accion) {
		return mensajePinPad("0101_0040", accion, "MsgPinPad", msg, data, tipoPago, currency,
				"IdentificadorRTS", idRts, "DatosAdicionales", datosAdicionales);
	}

	/**
	 * Private card read: the 0300 message of the PinPad.
	 */
	public String MSG_iTPVPC_0300(String msg) {
		return mensajePinPad("0300", null, "MsgPinPad", msg, null, 0, 0);
	}

	/**
	 * Payment with a reference of an earlier operation.
	 *
	 * @param amount amount with two decimals and "."
	 */
	public String msgPagoReferencia(String reference, String amount, String currency, String extraInfo, String additionalInfo) {
		String xmlString = "";
		try {
			Peticion p = new Peticion("Operaciones", petitionVersion, "operacion");
			p.abrir("datosPago").campo("referencia", reference).cerrar("datosPago");
			p.abrir("datosCompra").campo("tipoPago", "PAGO").campo("importe", amount).campo("moneda", currency)
					.campo("datosExtra", extraInfo).campo("datosAdicionales", additionalInfo).cerrar("datosCompra");
			xmlString = p.terminar(fuc, terminal, idTerminalE, firmaUnica, clave(merchantKey, terminalKey));
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			Log.e(TAG, "Error: (" + e.getClass().getSimpleName() + ") Se ha producido una excepción al generar el XML del pago con referencia.");
		}
		return xmlString;
	}

	/**
	 * Query of the receipt of the operation idRts.
	 */
	public static String msgConsultaBoleta(String idRts, RedCLSTerminalData terminalData, String terminalKey, String merchantKey) {
		String xmlString = "";
		try {
			Peticion p = new Peticion("consultas", "2.4", "consulta");
			p.campo("identificadorRTS", idRts);
			xmlString = p.terminar(terminalData.getFuc(), terminalData.getTerminal(), terminalData.getIdTerminalE(),
					terminalData.getFirmaUnica(), clave(merchantKey, terminalKey));
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			Log.e(TAG, "Error: (" + e.getClass().getSimpleName() + ") Se ha producido una excepción al generar el XML de la consulta de boleta.");
		}
		return xmlString;
	}

	/**
	 * Tax-free request of the products of an operation.
	 */
	public static String MSG_TAXFREE(RedCLSTaxfreeData data) {
		String xmlString = "";
		try {
			Peticion p = new Peticion("Operaciones", "6.0", "operacion");
			p.abrir("datosCompra").campo("importe", data.getImporte()).campo("moneda", data.getMoneda())
					.campo("identificadorRTS", vacioNull(data.getIdentificadorRTS())).campo("paisTitular", vacioNull(data.getPaisTitular()))
					.abrir("productos");
			for (RedCLSTaxfreeProduct producto : data.getProducts()) {
				p.abrir("producto").campo("descripcion", producto.getDescripcion()).campo("cantidad", producto.getCantidad())
						.campo("iva", producto.getTipoIva()).campo("importe", producto.getImporte()).cerrar("producto");
			}
			p.cerrar("productos").cerrar("datosCompra");
			xmlString = p.terminar(data.getComercio(), data.getTerminal(), null, null, null);
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			Log.e(TAG, "Error: (" + e.getClass().getSimpleName() + ") Se ha producido una excepción al generar el XML de taxfree.");
		}
		return xmlString;
	}

	/**
	 * Writes a PinPad request; pasos are name/value pairs of the elements of the step, in order.
	 */
	private String mensajePinPad(String nombre, Integer accion, String tagMsg, String msg, RedCLSOperativeWithCardData data,
			int tipoPago, int currency, String... pasos) {
		String xmlString = "";
		try {
			Peticion p = new Peticion("Operaciones", petitionVersion, "operacion");
			p.abrir("PinPad").campo("VersionPUP", vacioNull(pupVersionName)).campo("Accion", accion != null ? accion.toString() : null)
					.campo(tagMsg, msg == null || msg.isEmpty() ? null : RedCLSiTPVPCUtils.bytetoHex(msg.getBytes(StandardCharsets.ISO_8859_1)));
			for (int i = 0; i + 1 < pasos.length; i += 2) {
				p.campo(pasos[i], pasos[i + 1]);
			}
			p.cerrar("PinPad");
			if (data != null) {
				DecimalFormat importe = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
				p.abrir("datosCompra").campo("tipoPago", String.valueOf(tipoPago)).campo("importe", importe.format(data.getAmount()))
						.campo("moneda", String.valueOf(currency)).campo("factura", data.getInvoice())
						.campo("datosPropietarios", vacioNull(data.getProprietaryData()))
						.campo("datosPropietariosExtra", data.getPropietaryExtraData())
						.campo("aplazamiento", data.getAplazamiento())
						.campo("recurrente", Boolean.TRUE.equals(data.getIsRecurrente()) ? "true" : null)
						.cerrar("datosCompra");
			}
			xmlString = p.terminar(fuc, terminal, idTerminalE, firmaUnica, clave(merchantKey, terminalKey));
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			Log.e(TAG, "Error: (" + e.getClass().getSimpleName() + ") Se ha producido una excepción al generar el XML " + nombre + ".");
		}
		Log.i(TAG, "Se ha generado un mensaje xml itpvPC " + nombre);
		return xmlString;
	}

	private static String clave(String merchantKey, String terminalKey) {
		if (merchantKey != null) {
			return merchantKey;
		}
		return terminalKey != null ? terminalKey : "";
	}

	private static String vacioNull(String valor) {
		return valor == null || valor.isEmpty() ? null : valor;
	}

	/**
	 * One request being written: each element goes to the serializer, and its text is kept, in
	 * order, for the signature.
	 */
	private static final class Peticion {
		private final XmlSerializer ser = Xml.newSerializer();
		private final StringWriter xml = new StringWriter();
		private final List<String> datos = new ArrayList<>();
		private final String raiz;
		private final String nodo;

		Peticion(String raiz, String version, String nodo) throws IOException {
			this.raiz = raiz;
			this.nodo = nodo;
			ser.setOutput(xml);
			ser.startTag("", raiz);
			if (version != null) {
				ser.attribute("", "version", version);
			}
			ser.startTag("", nodo);
		}

		Peticion abrir(String tag) throws IOException {
			ser.startTag("", tag);
			return this;
		}

		Peticion cerrar(String tag) throws IOException {
			ser.endTag("", tag);
			return this;
		}

		/**
		 * Writes &lt;tag&gt;valor&lt;/tag&gt;; a null value writes nothing.
		 */
		Peticion campo(String tag, String valor) throws IOException {
			if (valor != null) {
				ser.startTag("", tag);
				ser.text(valor);
				ser.endTag("", tag);
				datos.add(valor);
			}
			return this;
		}

		/**
		 * Ends the request with the terminal, the timestamp and, with a key, firmaUnica and firma.
		 */
		String terminar(String fuc, String terminal, String idTerminal, String firmaUnica, String clave) throws IOException {
			campo("comercio", fuc);
			campo("terminal", terminal);
			campo("idTerminal", idTerminal);
			campo("timestamp", new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault()).format(new Date()));
			if (clave != null) {
				campo("firmaUnica", firmaUnica);
				datos.add(clave);
				ser.startTag("", "firma");
				ser.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(datos.toArray(new String[0])));
				ser.endTag("", "firma");
			}
			ser.endTag("", nodo);
			ser.endTag("", raiz);
			ser.endDocument();
			return xml.toString();
		}
	}
}
