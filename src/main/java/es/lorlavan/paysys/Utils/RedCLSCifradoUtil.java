package es.lorlavan.paysys.Utils;

import android.util.Base64;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase para cifrado TDES y SHA de manera estática.
 *
 */
public class RedCLSCifradoUtil {
	/**
	 * TAG <code>String</code>
	 */
	public static final String TAG = "RedCLSCifradoUtil";

	/**
	 * Constructor por defecto.
	 */
	RedCLSCifradoUtil() {

	}

	/**
	 * Método para calcular el SHA de una cadena de texto.
	 * 
	 * @param text
	 *            Texto a calcular el SHA
	 * @return El SHA de en formato de cadena
	 * @throws RedCLSCifradoException
	 *             la excep.
	 */
	public static String SHA(String text) throws RedCLSCifradoException {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("SHA");
			return digestString(text, algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RedCLSCifradoException(e.getMessage());
		}

	}

	/**
	 * Función para calcular el hash de una cadena.
	 * 
	 * @param cadena
	 *            Cadena a calcular el hash
	 * @param algorithm
	 *            Algoritmo de hash a aplicar
	 * @return El hash de la cadena en hexadecimal
	 */
	private static String digestString(String cadena, MessageDigest algorithm) {
		algorithm.update(cadena.getBytes(StandardCharsets.ISO_8859_1), 0, cadena.length());
		byte[] b = algorithm.digest();
		return toHex(b);
	}

	/**
	 * Función para convertir un array de bytes a una cadena hexadecimal.
	 * 
	 * @param buf
	 *            El array de bytes a convertir.
	 * @return El array en formato de hexadecimal
	 */
	private static String toHex(byte[] buf) {
		StringBuilder strBuf = new StringBuilder();
		int halfbyte;
		for (byte b : buf) {
			int twoHalfs = 0;
			halfbyte = (b >>> 4) & 0x0F;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					strBuf.append((char) ('0' + halfbyte));
				} else {
					strBuf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = b & 0x0F;
			} while (twoHalfs++ < 1);
		}
		return strBuf.toString();
	}

	/**
	 * Descifra la información
	 * @param texto Texto a descifrar
	 * @param password clave
	 * @return Cadena ya descifrada
	 */
	public static String decipherTdes(String texto, String password){
		String textoFinal;
		String borderKey;
		
		try {
			final byte[] keyBytes = new byte[24]; //24 * 8 = 192 bits

			final byte[] secretBytes = password.getBytes(StandardCharsets.UTF_8);
			byte[] md5Digerido = MessageDigest.getInstance("md5").digest(secretBytes);

			System.arraycopy(md5Digerido,0,keyBytes,0, 16);
			int j=0;
			for (int i= 16;i<24;i++){
				keyBytes[i]=keyBytes[j++];
			}

			final SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);

			final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			decipher.init(Cipher.DECRYPT_MODE, key, iv);

			final byte[] plainTextBytes = decipher.doFinal(Base64.decode(texto,Base64.DEFAULT));
			textoFinal = new String(plainTextBytes, StandardCharsets.UTF_8);

		} catch (final Exception e) {
			try {
				 final Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				 byte[] texto2raw = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8), 0, texto.length());
				 borderKey = Base64.encodeToString(texto2raw,Base64.DEFAULT);
				 textoFinal = borderKey;
			} catch (Exception ex) {
			 Log.e("Se ha producido en error en el descifrado", e.getMessage() + "",e);
			 textoFinal = null;
			}
		}
		
		return textoFinal;

	}
	
	/**
	 * Cifra la información
	 * @param texto Texto a cifrar
	 * @param p clave
	 * @return cadena ya cifrada
	 */
	public  static String encryptTdes(String texto, String p) {
		final String borderKey;
		try {
			final byte[] keyBytes = new byte[24]; //24 * 8 = 192 bits

			final byte[] secretBytes = p.getBytes(StandardCharsets.UTF_8);
			byte[] md5Digerido = MessageDigest.getInstance("md5").digest(secretBytes);

			System.arraycopy(md5Digerido,0,keyBytes,0, 16);
			int j=0;
			for (int i= 16;i<24;i++){
				keyBytes[i]=keyBytes[j++];
			}

			final SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			// Devuelve mensaje cifrado
			final Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			final byte[] plainTextBytes = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
			final byte[] bitsBorderKey = Base64.encode(plainTextBytes,Base64.DEFAULT);
			borderKey = new String(bitsBorderKey, StandardCharsets.UTF_8);

		} catch (final Exception e) {
			return null;
		}
		return borderKey;
	}
}
