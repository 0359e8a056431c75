/*
 * Parses the server's reply to a sale registration and holds the resulting sale id, response code
 * and description. setupFromServerResponse decodes the raw bytes, rewrites them and parses them as
 * JSON, then checks the response codes. It stores idVenta both in its own field and in the Ventas
 * object. Problems are reported by returning a BackupException rather than by throwing, with null
 * meaning parsing reached its end.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.Ventas;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSRespuestaAltaVentaDTO extends BackupGenericLibraryResponse {
	/**
	 * Ventas view of the result; the constructors and setupFromServerResponse keep its id equal to
	 * idVenta, but setIdVenta alone does not.
	 */
	private Ventas venta;
	private int idVenta;
	private int respCode;
	private String respDesc;
	private final static String TAG = "RedCLSRespuestaAltaVentaDTO";

	// Constructor
	public RedCLSRespuestaAltaVentaDTO() {
		this.idVenta = 0;
		this.respCode = 0;
		this.respDesc = "";

		this.venta = new Ventas();
		this.venta.setIdVenta(0);
	}

	// Constructor
	public RedCLSRespuestaAltaVentaDTO(int idVenta, int respCode,
			String respDesc) {
		this.idVenta = idVenta;
		this.respCode = respCode;
		this.respDesc = respDesc;

		this.venta = new Ventas();
		this.venta.setIdVenta(idVenta);
	}

	public int getIdVenta() {
		return idVenta;
	}

	public int getRespCode() {
		return respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public Ventas getVenta() {
		return venta;
	}

	public void setIdVenta(int idVenta) {
		this.idVenta = idVenta;
	}

	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public void setVenta(Ventas venta) {
		this.venta = venta;
	}

	/**
	 * Returns null when parsing reaches its end, or a BackupException for the first problem.
	 * respDesc, respCode, idVenta and venta are filled in as parsing goes, so they may be partly
	 * set when an error is returned.
	 */
	public BackupException setupFromServerResponse(ByteBuffer respuestaRaw) {
		Log.i(TAG, "setupFromServerResponse::begin");

		// A null buffer, or one without an accessible backing array, is rejected before any
		// decoding.
		if (respuestaRaw == null || respuestaRaw.hasArray() == false)
			return (new BackupException("Respuesta vacía desde servidor",
					1008));

		// Decodificamos el mensaje
		JSONObject jsonServerMessage;
		String dataString = "";
		try {
			// Primero lo probamos con UTF-8
			Charset charset = Charset.forName("UTF-8");
			CharsetDecoder decoder = charset.newDecoder();
			dataString = decoder.decode(respuestaRaw).toString();
		} catch (CharacterCodingException ex) {
			Log.i(TAG, ex.getMessage());
			try {
				Charset charset = Charset.forName("ISO-8859-1");
				CharsetDecoder decoder = charset.newDecoder();
				dataString = decoder.decode(respuestaRaw).toString();
			} catch (CharacterCodingException ex2) {
				Log.i(TAG, ex2.getMessage());
				return (new BackupException(ex2.getMessage(), 1008));
			}
		}

		// Si la respuesta contiene un error 404 no se puede convertir a JSON,
		// asi que lo devolvemos directamente
		if (dataString.contains("Error 404") == true) {
			return (new BackupException("Error 404 en respuesta del servidor",
					1008));
		}

		// The decoded text goes through three substring replacements before parsing; the parsed,
		// logged and firma-checked text is this rewritten string, not dataString.
		String srespuestaAux = dataString.replace(new String(""),
				new String(new byte[] { 0x22 }));
		srespuestaAux = srespuestaAux.replace(
				new String(new byte[] { 0x22, 0x7B }),
				new String(new byte[] { 0x7B }));
		srespuestaAux = srespuestaAux.replace(new String(""),
				new String(new byte[] { 0x7D }));

		Log.i(TAG, "srespuestaAux=[[" + srespuestaAux + "]]");

		try {
			jsonServerMessage = new JSONObject(srespuestaAux);
		} catch (JSONException ex) {
			// Text that cannot be parsed returns the INDETERMINADO code with the parser's message.
			return (new BackupException(
					ex.getMessage(),
					BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
							.getErrCode()));
		}

		// Caso excepcion
		if (srespuestaAux.contains("\"firma\":\"\"") == true) {
			if (jsonServerMessage.has("mensaje") == false) {
				return (new BackupException(
						"Error en la respuesta del servidor",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode()));
			}

			JSONObject jsonPayload = RedCLSJSONParser.getJsonObject(
					jsonServerMessage, "mensaje");
			if (jsonPayload.has("respCode") == false) {
				return (new BackupException(
						"Error en la respuesta del servidor",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode()));
			}

			int respCode = RedCLSJSONParser.getJsonInt(jsonPayload, "respCode");

			// Controlamos el codigo de resp
			if (respCode != 0) {
				// An empty description from BackupErrorType falls back to the RedCLSErrorCodes
				// message for that code; either way the server's code becomes the exception code.
				String desc = BackupErrorType.getDescription(respCode);
				if (desc.isEmpty() == true) {
					RedCLSProcesoErroneoException pe = RedCLSErrorCodes
							.getExceptionFromCode(respCode,
									"Error en la respuesta del servidor");
					return (new BackupException(pe.getMsgReturn(), respCode));
				} else {
					return (new BackupException(desc, respCode));
				}
			}
		}

		// A partir de aquí seguimos normal
		if (jsonServerMessage.has("mensaje") == false) {
			return (new BackupException(
					"Error en la respuesta del servidor",
					BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
							.getErrCode()));
		}

		if (jsonServerMessage.has("respDesc") == true) {
			this.respDesc = RedCLSJSONParser.getJsonString(jsonServerMessage,
					"respDesc");
		}

		if (jsonServerMessage.has("respCode") == true) {
			this.respCode = RedCLSJSONParser.getJsonInt(jsonServerMessage,
					"respCode");

			// Controlamos el codigo de resp
			if (this.respCode != 0) {
				String desc = BackupErrorType.getDescription(this.respCode);
				if (desc.isEmpty() == true) {
					RedCLSProcesoErroneoException pe = RedCLSErrorCodes
							.getExceptionFromCode(this.respCode,
									"Error en la respuesta del servidor");
					return (new BackupException(pe.getMsgReturn(),
							this.respCode));
				} else {
					return (new BackupException(desc, this.respCode));
				}
			}
		}

		if (jsonServerMessage.has("idVenta") == true) {
			int valor = RedCLSJSONParser.getJsonInt(jsonServerMessage,
					"idVenta");
			Log.i(TAG, "idVenta=" + valor);
			this.setIdVenta(valor);
			this.venta.setIdVenta(valor);
		} else {
			this.respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
					.getErrCode();
			this.setRespDesc("Error en la respuesta del servidor");
			this.setIdVenta(0);
			this.venta = null;
		}

		return (null);
	}

}
