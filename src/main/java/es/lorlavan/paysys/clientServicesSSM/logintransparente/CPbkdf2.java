package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 2898) de la clave de derivación del login transparente.
 *
 * Elección (el servidor de pruebas la sigue): PRF HMAC-SHA256, contraseña en UTF-8, sal dada en
 * hexadecimal y decodificada a bytes, clave resultante en hexadecimal en mayúsculas.
 */
final class CPbkdf2 {

	private static final String PRF = "HmacSHA256";

	private CPbkdf2() {
	}

	static byte[] derive(String password, String saltHex, int iterations, int keyLenBytes) {
		try {
			final Mac mac = Mac.getInstance(PRF);
			mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), PRF));
			final byte[] salt = AES.hexToByteArray(saltHex);
			final int hLen = mac.getMacLength();
			final byte[] key = new byte[keyLenBytes];
			for (int block = 1, offset = 0; offset < keyLenBytes; block++, offset += hLen) {
				// U1 = PRF(P, S || INT(i)), Ui = PRF(P, Ui-1), T = U1 ^ ... ^ Uc
				mac.update(salt);
				mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
				byte[] u = mac.doFinal();
				final byte[] t = u.clone();
				for (int i = 1; i < iterations; i++) {
					u = mac.doFinal(u);
					for (int j = 0; j < t.length; j++) {
						t[j] ^= u[j];
					}
				}
				System.arraycopy(t, 0, key, offset, Math.min(hLen, keyLenBytes - offset));
			}
			return key;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] data) {
		final StringBuilder buf = new StringBuilder(2 * data.length);
		for (final byte b : data) {
			buf.append("0123456789ABCDEF".charAt((b & 0xf0) >> 4)).append("0123456789ABCDEF".charAt(b & 0x0f));
		}
		return buf.toString();
	}
}
