/*
 * Sends a captured signature image for a known transaction to the signature web service.
 * envioFirmaDigitalizada validates the terminal, turns the image bytes into an uppercase hex
 * string, and puts its four-digit length and a two-digit format code in front of it. It then
 * hashes merchant, terminal, the constant "99", order, timestamp and merchant key, fills an XML
 * template and posts it as a SOAP petition. Validation, size, hashing and transport failures come
 * back as a RedCLSSignatureResponse carrying an error instead of an exception.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSGenericSoapPetition;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;

/**
 * Clase que se encarga de gestionar las peticiones de envio de firma digitalizada.
 * 
 */
public class RedCLSSignatureManager {

	/**
	 * Format code for JPG images; envioFirmaDigitalizada maps format values 0 to 4 to two-digit
	 * codes.
	 */
	public static final int FORMAT_SIGNATURE_JPG = 2;

	/** DIGITOS HEXADECIMALES **/
	private static final byte HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F'};

	/**Metodo auxiliar para pasar a hexadecimal. */
	private static String toHex(byte[] rawdata) {

        // Each byte gives two characters, high nibble then low nibble: byte -1 gives "FF" and byte
        // 10 gives "0A"; the 0x0f mask drops the sign bits left by shifting a negative byte.
        final StringBuilder hex = new StringBuilder(2 * rawdata.length);
		for (final byte b : rawdata) {
			hex.append((char) HEX_DIGITS[b >> 4 & 0x0f]).append((char) HEX_DIGITS[b >> 0 & 0x0f]);
		}
		return hex.toString();
	}

	/**
	 * Metodo principal de la transaccion de envio de firma
	 * 
	 * @param datos
	 *            Datos necesarios para el envio de la firma
	 * @return Clase de tipo @RedCLSSignatureResponse con la informacion asociada
	 */
	public static RedCLSSignatureResponse envioFirmaDigitalizada(RedCLSSignatureData datos) {
		RedCLSSignatureResponse respuesta = new RedCLSSignatureResponse();

		// Validacion del terminal
		boolean valTerminal = ServiceUrls.validateTerminal(datos.getTerminalData(), 2, "100101", respuesta);

		// The same respuesta object given to validateTerminal is returned unchanged when
		// validation fails.
		if (valTerminal) {
			Log.i("RedCLSSignatureManager",
					"envioFirmaDigitalizada: La validación de los datos de entrada ha sido correcta");
		} else {
			Log.i("RedCLSSignatureManager",
					"envioFirmaDigitalizada: La validación de los datos de entrada no ha sido correcta, "
							+ "alguno de los datos no es valido para este método");
			return respuesta;
		}

		// ---------- Transformación de la imagen a cadena hexadecimal
		String firma = toHex(datos.getSignature());

		// Hex doubles the size, so an image over 4999 bytes yields more than 9999 characters and
		// is refused with code 1007; 5000 bytes give 10000 characters.
		if (firma.length() > 9999) {
			Log.d("RedCLSSignatureManager", "envioFirmaDigitalizada:La firma es demasiado grande: "
					+ firma.length() + "(en HEXA), debe ser menor de " + "9999");
			return new RedCLSSignatureResponse(new RedCLSProcesoErroneoException("La firma es demasiado grande: "
					+ firma.length() + "(en HEXA), debe ser menor de " + "9999",
					1007));
		}
		// The decimal length of the hex string is converted with width 4 and placed before the
		// format code and the hex data.
		String firmaOperacion = RedCLSPupUtils.completarCerosIzquierda(Integer.toString(firma.length()), 4);
		String format = "00";
		// A format outside 0 to 4 keeps the default "00".
		switch (datos.getFormat()) {
			case 0 :
				format = "00";
				break;

			case 1 :
				format = "01";
				break;

			case 2 :
				format = "02";
				break;

			case 3 :
				format = "03";
				break;

			case 4 :
				format = "04";
				break;
		}
		// Example: 15 image bytes in format 2 give 30 hex characters, so the field holds the
		// length text for 30, then "02", then the hex.
		firmaOperacion = firmaOperacion + format + firma;
		// ---------- Creación cadena a firmar
		String cadenaFirma = datos.getTerminalData().getFuc() + datos.getTerminalData().getTerminal()
				+ "99" + datos.getTransactionData().getOrder()
				+ datos.getTimestamp() + datos.getTerminalData().merchantKey;
		String signature;
		String sendXml;
		try {
			// Hashing failures arrive as RedCLSCifradoException and become error 1008; the
			// merchant key is hashed but never placed in the XML.
			signature = RedCLSCifradoUtil.SHA(cadenaFirma);

			// Each placeholder is replaced with replaceAll, which reads the first argument as a
			// regex and the value as replacement text.
			sendXml = "<![CDATA[<Firma><datosPeticion><comercio>#comercio</comercio><terminal>#terminal</terminal><constructor>#constructor</constructor><numOperacion>#numOperacion</numOperacion><timestamp>#timestamp</timestamp><firmaOperacion>#firmaOperacion</firmaOperacion><signature>#signature</signature></datosPeticion></Firma> ]]>";
			// Rellenado de atributos de la firma
			sendXml = sendXml.replaceAll("#comercio", datos.getTerminalData().getFuc());
			sendXml = sendXml.replaceAll("#terminal", datos.getTerminalData().getTerminal());
			sendXml = sendXml.replaceAll("#constructor", "99");
			sendXml = sendXml.replaceAll("#numOperacion", datos.getTransactionData().getOrder());
			sendXml = sendXml.replaceAll("#timestamp", datos.getTimestamp());
			sendXml = sendXml.replaceAll("#firmaOperacion", firmaOperacion);
			sendXml = sendXml.replaceAll("#signature", signature);
		} catch (RedCLSCifradoException ce) {
			return new RedCLSSignatureResponse(new RedCLSProcesoErroneoException(ce,
					"Error in encryption signatura", 1008));
        } catch (NullPointerException e) {
            // A NullPointerException while building the hashed string or the XML, such as from a
            // null transaction or a null replacement value, is also reported with code 1008.
            return new RedCLSSignatureResponse(new RedCLSProcesoErroneoException(e,
                    "Error enviando firma, por favor, imprima un recuadro de firma en su recibo", 1008));
        }

		Log.i("envioFirmaDigitalizada:", "" + sendXml);
		try {
			// A RedCLSProcesoErroneoException from the SOAP call becomes the response's error;
			// otherwise the raw reply is parsed by RedCLSSignatureResponse.
			String resp = RedCLSGenericSoapPetition.doPetition("enviarFirma", "datosFirma", sendXml,
					ServiceUrls.firmaUrl());
			Log.i("envioFirmaDigitalizada resp", "" + resp);
			respuesta = new RedCLSSignatureResponse(resp);
		} catch (RedCLSProcesoErroneoException e) {
			respuesta = new RedCLSSignatureResponse(e);
		}

		return respuesta;
    }
}
