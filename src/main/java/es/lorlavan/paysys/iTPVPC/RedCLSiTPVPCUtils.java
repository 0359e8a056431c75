package es.lorlavan.paysys.iTPVPC;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * Clase de utilidades iTPVPC.
 */
public class RedCLSiTPVPCUtils {
	// Resultados operacion.
	/** Idenficador de transaccion actualizacion de claves correcta */
	public static final int ACTUALIZACION_CLAVES_SIMETRICAS = 3;
	/** Idenficador de transaccion actualizacion de parametros correcta */
	public static final int ACTUALIZACION_PARAMETROS = 2;
	/** Idenficador de transaccion actualizacion de software */
	public static final int ACTUALIZACION_SOFTWARE = 4;
	/** Idenficador de transaccion ejecucion terminada */
	public static final int FIN_ACCION = 0;
	/** Idenficador de transaccion inicializacion correcta */
	public static final int INICIALIZACION_CORRECTA = 1;
	/** Idenficador de transaccion mediante banda */
	public static final int OPERACION_BANDA = 8;
	/** Idenficador de transaccion mediante banda con DCC aplicacion mvc */
	public static final int OPERACION_BANDA_DCC_APLICACION = 11;
	/** Idenficador de transaccion mediante banda con PIN online */
	public static final int OPERACION_BANDA_PIN_ONLINE = 12;
	/** Idenficador de transaccion mediante banda con DCC en PinPad y firma */
	public static final int OPERACION_BANDA_DCC_PINPAD_FIRMA = 10;
	/** Idenficador de transaccion mediante banda con DCC en PinPad */
	public static final int OPERACION_BANDA_DCC_PINPAD = 9;
	/** Idenficador de transaccion mediante EMV */
	public static final int OPERACION_EMV = 5;
	/** Idenficador de transaccion mediante EMV con autenticacion reforzada */
    public static final int OPERACION_EMV_AUTENTICACION_REFORZADA = 24;
	/** Idenficador de transaccion mediante Contactless */
	public static final int OPERACION_EMV_CONTACTLESS = 16;
	/** Idenficador de transaccion mediante EMV con DCC aplicacion mvc */
	public static final int OPERACION_EMV_DCC_APLICACION = 7;
	/** Idenficador de transaccion mediante EMV con DCC */
	public static final int OPERACION_EMV_DCC_PINPAD = 6;
	/** Idenficador de transaccion impresion */
	public static final int OPERACION_IMPRESION = 17;
	/** Idenficador de transaccion mediante manual */
	public static final int OPERACION_MANUAL = 13;
	/** Idenficador de transaccion mediante manual con DCC aplicacion mvc */
	public static final int OPERACION_MANUAL_DCC_APLICACION = 15;
	/** Idenficador de transaccion mediante manual con DCC */
	public static final int OPERACION_MANUAL_DCC_PINPAD = 14;
    /** Idenficador de transaccion de pago aplazado mediante banda */
    public static final int OPERACION_BANDA_PAGO_APLAZADO = 21;
    /** Idenficador de transaccion de pago aplazado mediante EMV */
    public static final int OPERACION_EMV_PAGO_APLAZADO = 20;
    /** Idenficador de transaccion de pago aplazado mediante manual */
    public static final int OPERACION_MANUAL_PAGO_APLAZADO = 22;
    // Resultados DCC.
	/** DCC indica que se mostrara moneda extrajera */
	public static final String MONEDA_EXTRAJERA = "true";
	/** DCC indica que se mostrara moneda local */
	public static final String MONEDA_LOCAL = "false";
	// Instancia de clase utilidades.
	/** Instancia de la clase */
	private static RedCLSiTPVPCUtils instance;

	/**
	 * Devuelve la respuesta del TPV de la operacion con el tag con
	 * "value" indicado.
	 * 
	 * @param itpvpcoperationresponse
	 *            String Respuesta operacion itpvpc.
	 * @param tag
	 *            String Tag de entrada.
	 * @param value
	 *            String Valor del tag.
	 * @return String Respuesta final para enviar al TPV.
	 * @throws RedCLSProcesoErroneoException
	 *             Excepcion propia de RedCLS cuando hay un error.
	 */
	public static String addValueToXMLiTPVPCResponse(String itpvpcoperationresponse, String tag, String value)
			throws RedCLSProcesoErroneoException {
		StringBuilder builder = new StringBuilder();
		String xmlfinal = "";
		// The new tag is inserted just before the first closing ResultadoOperacion tag, so the
		// response must already contain it.
		if (!itpvpcoperationresponse.contains("</ResultadoOperacion>")) {
			throw new RedCLSProcesoErroneoException("Error parsing itpvpc response, cannot add operation result",
					1005);
		}

		// recortamos texto
		String initext = itpvpcoperationresponse.substring((0), itpvpcoperationresponse.indexOf("</ResultadoOperacion>"));
		// concatenamos el texto
		builder.append(initext).append("<").append(tag).append(">").append(value).append("</").append(tag).append(">")
				.append(itpvpcoperationresponse.substring(itpvpcoperationresponse.indexOf("</ResultadoOperacion>")));
		// obtenemos string de String builder
		xmlfinal = builder.toString();

		return xmlfinal;
	}

	/**
	 * Analiza el tag 8A de la respuesta EMV y devuelve el codigo ARC.
	 * 
	 * @param emv8aARCBuffer
	 *            String TLV de la respuesta EMV.
	 * @return String Contenido del tag 8A.
	 */
	public static String analizarTagEmv8AARC(String emv8aARCBuffer) {
		// The buffer arrives doubly hex-encoded; one decoding yields the TLV as hex text, in which
		// the tag "8A" is searched as two characters.
		emv8aARCBuffer = RedCLSiTPVPCUtils.hexToString(emv8aARCBuffer);
		int position;
		position = RedCLSiTPVPCUtils.indexOfChars(emv8aARCBuffer.toCharArray(), "8A".toCharArray());
		if (position != -1) {
			// Tag "8A" takes two characters and the length byte the next two; the value follows at
			// endpos.
			int startpos = position + 2;
			int endpos = startpos + 2;
			if (emv8aARCBuffer.length() > endpos) {
				String codlengttag = emv8aARCBuffer.substring(startpos, endpos);
				try {
					// The length is in bytes, and each byte is two hex characters, so "02" means
					// four characters of value.
					int codlengt = Integer.parseInt(codlengttag, 16) * 2;
					// The strict check needs at least one character after the value, so a value
					// ending exactly at the end of the buffer returns null.
					if (emv8aARCBuffer.length() > endpos + codlengt) {
						// The value is decoded once more from hex to characters, e.g. "3030"
						// becomes "00".
						return RedCLSiTPVPCUtils.hexToString(emv8aARCBuffer.substring(endpos, endpos + codlengt));
					}
				} catch (NumberFormatException e) {

				}
			}
		}
		// Null when the tag is missing, the length is not hex, or the buffer is too short.
		return null;
	}

	/**
	 * Analiza el tag 9F27 de la respuesta EMV y devuelve el contenido del tag.
	 * 
	 * @param data
	 *            byte[] TLV de la respuesta EMV.
	 * @return Boolean Contenido del tag 9F27.
	 */
	public static Boolean analizarTagEmv9F27(byte[] data) {
		Boolean isTC = null;
		// The bytes are read as ASCII hex text using the platform charset.
		String emv9f27Buffer = new String(data);
		int position;
		position = RedCLSiTPVPCUtils.indexOfChars(emv9f27Buffer.toCharArray(), "9F27".toCharArray());
		if (position != -1) {
			// "9F27" is four characters, followed by a two-character length.
			int startpos = position + 4;
			int endpos = startpos + 2;
			// Unlike the 8A parser there is no length check here, so a truncated buffer throws
			// StringIndexOutOfBoundsException rather than returning false.
			String codlengttag = emv9f27Buffer.substring(startpos, endpos);
			try {
				int codlengt = Integer.parseInt(codlengttag, 16) * 2;
				String data9f = emv9f27Buffer.substring(endpos, endpos + codlengt);
				// comprobamos si empieza por 4
				isTC = data9f.startsWith("4");
			} catch (NumberFormatException e) {
				// A non-hex length gives false, while a missing tag leaves the result null, so
				// callers must handle three states.
				isTC = false;
			}
		}
		return isTC;
	}

	/**
	 * Convierte una cadena a Hexadecimal.
	 * 
	 * @param data
	 *            String Datos a transformar.
	 * @return String Resultado en hexadecimal.
	 */
	public static String asciiToHex(String data) {
		char[] chars = data.toCharArray();
		StringBuilder hex = new StringBuilder();
		for (char ch : chars) {
			// No zero padding: characters below 0x10 give a single digit, and characters above
			// 0xFF give more than two, so the output cannot always be decoded back pair by pair.
			hex.append(Integer.toHexString((int) ch));
		}
		return hex.toString();
	}

	/**
	 * Convierte un array de bytes en un String con un Hexadecimal por cada
	 * byte.
	 * 
	 * @param bytes
	 *            Array de bytes.
	 * @return String Resultado en hexadecimal.
	 */
	public static String bytetoHex(byte[] bytes) {
		StringBuilder lineastring = new StringBuilder();
		for (byte b : bytes) {
			// The output is upper case, two characters per byte; convertToHex gives the same in
			// lower case.
			lineastring.append(String.format("%02X", b));
		}
		return lineastring.toString();
	}
	
	/**
	 * Convierte un array de bytes en un String con dos caracteres hexadecimales
	 * en minusculas por cada byte.
	 * 
	 * @param b
	 *            Array de Bytes.
	 * @return String Resultado en hexadecimal.
	 */
	public static String convertToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte element : b) {
			byte data = element;
			// The unsigned shift followed by the 0x0f mask removes sign extension from negative
			// bytes; 0xAB becomes "ab".
			int high = ((data >>> 4) & 0x0f);
			int low = (data & 0x0f);
			sb.append((char) ((0 <= high && high <= 9) ? ('0' + high) : (high + 'a' - 10)));
			sb.append((char) ((0 <= low && low <= 9) ? ('0' + low) : (low + 'a' - 10)));
		}
		return sb.toString();
	}

	/**
	 * Busca la posicion de un texto dentro del texto indicado.
	 * 
	 * @param text
	 *            char [] Texto a analizar.
	 * @param search
	 *            char [] Texto a buscar.
	 * @return int Posicion de la primera aparicion del texto buscado, si no se
	 *         encuentra devolvera el valor -1.
	 */
	private static int indexOfChars(char[] text, char[] search) {
		// Stops one short of a full-length match at the very end, so a search string that ends
		// exactly at the last character of text is not found and gives -1; an empty search also
		// gives -1.
		for (int i = 0; i < text.length - (search.length); i++) {
			int j = i;
			for (int k = 0; k < search.length && text[j] == search[k]; k++, j++) {
				if (k == search.length - 1) {
					return i;
				}

			}
		}

		return -1;
	}

	/**
	 * Duplica los valores 0x10 que aparecen en la cadena.
	 * 
	 * @param lineastring String Cadena a duplicar.
	 * @return String Cadena con caracteres duplicados.
	 */
	public static String duplicateDLEChar(String lineastring) {
		char[] texto = lineastring.toCharArray();
		int count = 0;
		int pos = 0;
		// Walks the hex string two characters at a time, so only byte-aligned "10" pairs count;
		// "010A" has no 0x10 byte and is left unchanged.
		for (int i = 0; i < texto.length; i += 2) {
			char c = texto[i];
			char d = 0;
			if (i < texto.length - 1) {
				d = texto[i + 1];
			}
			if ((c == '1') && (d == '0') && (i % 2 == 0)) {
				// Each earlier insertion shifts the rest of the string right by two, so the
				// original index is offset by count*2. Example: "1010" becomes "10101010".
				pos = i + (count * 2);
				String cadenastart = lineastring.substring(0, pos);
				String newvalue = cadenastart.concat("10");
				String cadenaend = lineastring.substring(pos, lineastring.length());
				String resultado = newvalue.concat(cadenaend);
				lineastring = resultado;
				count++;
			}
		}
		return lineastring;
	}

	/**
	 * Devuelve la fecha actual con el siguiente formato: 20161110235959.
	 * <p>
	 * Indicando fecha inicio y fecha fin de una transaccion String obligatorio
	 * 14 caracteres con formato AAAAMMDDHHMMSS, es importante que la fecha fin
	 * sea mayor que la fecha inicio.
	 * <p>
	 * Los valores dependen de la hora de la operacion y la zona geografica, en
	 * Europe es CET.
	 * 
	 * @return String Fecha actual.
	 */
	public static String generacionFecha() {
		String fecha = null;
		// formato y fecha
		SimpleDateFormat sdp = new SimpleDateFormat("yyyyMMddHHmmss");
		// adaptamos a europa
		sdp.setTimeZone(TimeZone.getTimeZone("CET"));
		Date now = new Date();
		// pasamos la fecha a String
		fecha = (String) sdp.format(now);

		return fecha;
	}

	/**
	 * Genera la firma SHA-256 en hexadecimal de la concatenacion de las partes
	 * indicadas.
	 * 
	 * @param mensaje
	 *            String Parte necesaria para la generacion.
	 * @return String Firma generada con SHA.
	 */
	public static String generacionFirmaHexSHA(String[] mensaje) {
		byte[] firma = null;
		String cadenaFirma = "";

		// Null parts are skipped, so {"a", null, "b"} is signed the same as {"a", "b"}; the parts
		// are concatenated with no separator.
		for (String t : mensaje) {
			
			if (t != null) {
				cadenaFirma = cadenaFirma.concat(t);
			}
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII input hashes differently
			// across charsets.
			md.update(cadenaFirma.getBytes());
			firma = md.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("redCLSiTPVPCGeneration",
					"Error: (NoSuchAlgorithmException) No se a completado la generacion de la firma.");
		}
		// If SHA-256 is unavailable, firma stays null and bytetoHex throws NullPointerException.
		return RedCLSiTPVPCUtils.bytetoHex(firma);
	}

    /**
     * Obtiene el codigo de autorizacion en bruto a partir de los datos entre los tags 9F36 y 9F37.
     * @param field55String EMV TLV
     * @return String Cod Autorizacion.
     */
    public static String generateCodAut(String field55String){

        // Skips "9F36", its two-character length and, judging by the offset, a two-byte value;
        // then takes the text up to "9F37". Each character is re-encoded as hex, so the result is
        // twice as long. It throws if either tag is missing or "9F37" comes too early.
        String codAut = RedCLSiTPVPCUtils.convertToHex(field55String.substring(
                field55String.indexOf("9F36") + 6, field55String.indexOf("9F37")).getBytes());
        return codAut;
    }

    /**
     * Devuelve el array de bytes del fichero indicado.
     * @param file Fichero.
     * @return byte[] Contenido del fichero.
     */
    public static byte[] getFileBytes(File file){

        // Files over 2 GB overflow the int cast. A single read may return fewer bytes, leaving the
        // tail as zeros, and the stream is never closed.
        byte[] bytes = new byte[(int)file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

	/**
	 * Devuelve la instancia de esta clase.
	 * 
	 * @return RedCLSiTPVPCUtils Instancia de la clase.
	 */
	public static RedCLSiTPVPCUtils getInstance() {
		// The lazy initialisation is not synchronized, so concurrent first calls may create
		// separate instances.
		if (null == instance) {
			instance = new RedCLSiTPVPCUtils();
		}
		return instance;
	}

	/**
	 * Devuelve lista de ficheros .txt.
	 * @param parentDir Directorio en el que se busca de forma recursiva.
	 * @return Lista de ficheros .txt encontrados.
	 */
	public static List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Recurses into subdirectories; an unreadable directory gives null from
					// listFiles and adds nothing. The ".txt" check is case-sensitive.
					inFiles.addAll(getListFiles(file));
				} else {
					if (file.getName().endsWith(".txt")) {
						inFiles.add(file);
					}
				}
			}
		}
		return inFiles;
	}

    public static boolean hasConnection(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork;

        if (connMgr != null) {
            wifiNetwork = connMgr.getActiveNetworkInfo();

            // Despite the variable name, this checks any active network, not only wifi, and counts
            // a connection still being set up.
            if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
                return true;
            }


        }
        return false;
    }
    /**
     * Comprueba si el SDK es inferior a Marshmallow o el usuario ha concedido permisos de Lectura
     * @param c Contexto de la operacion.
     * @return Boolean Valor de resultado.
     */
    public static boolean hasReadPerms(Context c) {
        // API 22 and below grant storage permissions at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

	/**
     * Comprueba si el SDK es inferior a Marshmallow o el usuario ha concedido permisos de escritura
     * @param c Contexto de la operacion.
     * @return Boolean Valor de resultado.
     */
    public static boolean hasWritePerms(Context c) {
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        return ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

	/**
	 * Convierte una cadena hexadecimal en binario.
	 * 
	 * @param hex
	 *            String Cadena a convertir.
	 * @return String Resultado.
	 */
	public static String hexToBin(String hex) {
		String toreturn = "";
		if (hex != null) {
			// A locale-sensitive upper-casing could change letters in some locales; characters
			// that are not hex digits are silently dropped.
			hex = hex.toUpperCase(Locale.getDefault());
			for (int i = 0, hexLength = hex.length(); i < hexLength; i++) {
				char charat = hex.charAt(i);
				switch (charat) {
				case '0':
					toreturn += "0000";
					break;
				case '1':
					toreturn += "0001";
					break;
				case '2':
					toreturn += "0010";
					break;
				case '3':
					toreturn += "0011";
					break;
				case '4':
					toreturn += "0100";
					break;
				case '5':
					toreturn += "0101";
					break;
				case '6':
					toreturn += "0110";
					break;
				case '7':
					toreturn += "0111";
					break;
				case '8':
					toreturn += "1000";
					break;
				case '9':
					toreturn += "1001";
					break;
				case 'A':
					toreturn += "1010";
					break;
				case 'B':
					toreturn += "1011";
					break;
				case 'C':
					toreturn += "1100";
					break;
				case 'D':
					toreturn += "1101";
					break;
				case 'E':
					toreturn += "1110";
					break;
				case 'F':
					toreturn += "1111";
					break;
				default:
					toreturn += "";
				}
			}
		}
		return toreturn;
	}

	/**
	 * Convierte una cadena hexadecimal en texto.
	 * 
	 * @param hex
	 *            String Cadena a convertir.
	 * @return String Resultado.
	 */
	public static String hexToString(String hex) {
		StringBuilder sb = new StringBuilder();

		// An odd trailing character is ignored; the first non-hex pair discards everything already
		// decoded and returns an empty string.
		for (int i = 0; i < hex.length() - 1; i += 2) {
			String output = hex.substring(i, (i + 2));
			int decimal;
			try {
				decimal = Integer.parseInt(output, 16);
				sb.append((char) decimal);
			} catch (NumberFormatException e) {
				sb = new StringBuilder();
				break;
			}

		}

		return sb.toString();
	}

	/**
	 * Comprueba si hay conexion de red. Si no la hay, comprueba si el servidor
	 * responde correctamente.
	 * 
	 * @param con
	 *            Contexto de la operacion.
	 * @return Boolean Valor de resultado.
	 */
	public static boolean isConnected(Context con) {
		boolean connected = false;
		// comprobación normal de conexión Wifi y 3g
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// isAvailable can be true with no actual connection, so this may report connected too
			// readily.
			connected = (networkInfo != null && (networkInfo.isConnected() || networkInfo.isAvailable()));
		}

		if (connected) {
			return true;
		}
		// sin conexion local, comprobamos si el servidor responde
		try {
			// The fallback probe can block the calling thread; the read timeout is unset, so it is
			// not limited by the one-second connect timeout.
			HttpsURLConnection urlc = (HttpsURLConnection) (new URL("https://gateway.example/").openConnection());
			if (urlc != null) {
				urlc.setRequestProperty("User-Agent", "test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000); // timeout 1 segundo
				urlc.connect();
				connected = urlc.getResponseCode() == 200; // 200 = ok
			} else {
				connected = false;
			}
		} catch (IOException | NullPointerException e) {
			connected = false;
		}
		return connected;
	}

	/**
	 * Comprueba si la cadena indicada es un Double.
	 * 
	 * @param cadena
	 *            String Cadena con el numero.
	 * @return Boolean Resultado.
	 */
	public static boolean isDouble(String cadena) {
		try {
			// Accepts forms such as "NaN", "1e5" or "0x1p3"; a null argument throws
			// NullPointerException instead of returning false.
			Double.valueOf(cadena);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Devuelve true si el medio de almacenamiento es accesible.
	 * 
	 * @return boolean True si es accesible.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(extStorageState);
	}

	/**
	 * Devuelve true si el medio de almacenamiento es accesible para solo
	 * lectura.
	 * 
	 * @return boolean True si es accesible para solo lectura.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
	}

	/**
	 * Comprueba si la cadena indicada es un numero.
	 * 
	 * @param cadena
	 *            String Cadena con el numero.
	 * @return Boolean Resultado.
	 */
	public static boolean isNumeric(String cadena) {
		try {
			// Only values within the int range pass; "3000000000" and "1.5" return false, and null
			// returns false.
			Integer.valueOf(cadena);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Devuelve el importe formateado a dos decimales con localizacion de
	 * separadores.
	 * 
	 * @param importe Importe a formatear.
	 * @return String Importe formateado.
	 */
	public static String roundDoubleTwoDecimals(double importe) {
		// The default locale sets the decimal separator, trailing zeros are dropped (2.50 becomes
		// "2.5"), and HALF_EVEN rounding applies.
		DecimalFormat df = new DecimalFormat("#.##");
		return String.valueOf(df.format(importe));
	}

}
