/*
 * Provides SHA hashing, HMAC-SHA256 signing, key derivation through CPbkdf2 and a layered cipher
 * for mobile messages. encryptMobileMessage runs transformF forward, then AES with the user's hex
 * key, then transformG in reverse, then Base64. decryptMobileMessage undoes these steps in the
 * opposite order, so the two methods must change together. Both transforms are built from the
 * fixed hex constants and receive the caller's hex salt. Hex output comes from two helpers:
 * byteArray2Hex writes upper case and convertToHex writes lower case.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Utilidad de cifrado
 *
 */
public class CifradoUtil
{
    private static final String fParams = "7AE0E3025B3A7D979F7F8B7B05FD8D27BD98CAE1E27CF294D73C81FDEF4E66BA8A272429EB5F7C6BF3979128AF55B582";
    private static final String gParams = "B74BF2B4EE885A2900F0C311A1840345DD0261659454FA8ED196E8A6CBAEEC36264BD3B5C2F4D405E6EA8534D43DC18E";
    /**
     * Iteration count passed to CPbkdf2.derive; together with iv, which is used as the salt there,
     * it fixes every derived key, so changing either breaks keys derived earlier.
     */
    private static final int itera = 0x34D9;
    private static final String iv = "5CAE294FEC35242FCD8534F24C3A17C88A6515DDE3C36EDEDE8DB6766E20E805";

    /**
     * The JCA name "SHA" selects SHA-1, so the result is 40 lowercase hex characters; a missing
     * algorithm is rethrown as RedCLSCifradoException carrying only the message.
     */
    public static String SHA(final String input) throws RedCLSCifradoException
    {
        try
        {
            final MessageDigest mDigest = MessageDigest.getInstance("SHA");
            return cifrando(input, mDigest);
        }
        catch (NoSuchAlgorithmException aEx)
        {
            throw new RedCLSCifradoException(aEx.getMessage());
        }
    }

    /**
     * Returns null for null input. Masking with 0xf0 before shifting keeps sign extension out, so
     * a byte 0xA3 gives "A3".
     */
    private static String byteArray2Hex(final byte [] hash)
    {
        if (hash == null) return null;
        final StringBuilder buf = new StringBuilder(2 * hash.length);
        for (final byte aHash : hash)
        {
            buf.append("0123456789ABCDEF".charAt((aHash & 0xf0) >> 4)).append("0123456789ABCDEF".charAt(aHash & 0x0f));
        }
        return buf.toString();
    }

    private static String cifrando(final String input, MessageDigest mDigest)
    {
        // Encoding as ISO-8859-1 turns each character into one byte; characters outside Latin-1
        // become '?', so distinct inputs can give the same hash.
        mDigest.update(input.getBytes(StandardCharsets.ISO_8859_1), 0, input.getBytes(StandardCharsets.ISO_8859_1).length);
        final byte[] sha1hash = mDigest.digest();
        return convertToHex(sha1hash);
    }

    /**
     * The inner loop runs exactly twice per byte: the first pass writes the high nibble and the
     * second the low one, and the zero counter stops it. For byte 0xB4 (-76 as int), -76 >>> 4 &
     * 0x0f is 0xB, giving "b", and then 4 gives "4".
     */
    private static String convertToHex(final byte[] data)
    {
        final StringBuilder buf = new StringBuilder();
        for (final byte b : data)
        {
            int two = b;
            two = two >>> 4 & 0x0f;
            int zero = 0;
            while (true)
            {
                if (two <= 9)
                {
                    buf.append((char) ('0' + two));
                }
                else
                {
                    buf.append((char) ('a' + (two - 10)));
                }
                two = b & 0x0F;
                if (zero++ >= 1)
                {
                    break;
                }
            }
        }
        return buf.toString();
    }


    public static String decryptMobileMessage (String mobileMessage, String keyUser, String salt)
    {
        try
            {
            // The constants are parsed again on every call; f drives the inner transform and g the
            // outer one, mirroring encryptMobileMessage.
            byte f[]=AES.hexToByteArray(fParams);
            byte g[]=AES.hexToByteArray(gParams);
            // The salt must be even-length hex, or parsing fails and the method returns null.
            byte s[]=AES.hexToByteArray(salt);
            TransformWB transformF = new TransformWB(f);
            TransformWB transformG = new TransformWB(g);

            // 1.- Decode
            byte[] msgDecoded = Base64.decode(mobileMessage);

            // 2.- Reverse
            byte[] msgReversed = transformG.reverse(msgDecoded, s);

            // 3.- Decrypt
            byte[] msgDecrypted = AES.decrypt(msgReversed, AES.hexToByteArray(keyUser));

            //4.- Transform
            byte[] msgTransformed= transformF.forward(msgDecrypted,s);

            // The bytes are decoded with the platform default charset, which matches getBytes() in
            // encryptMobileMessage. NUL bytes become spaces and are trimmed, so "ab\0\0" comes
            // back as "ab".
            return new String(msgTransformed).replace("\0", " ").trim();

        }
        catch (Exception | NoClassDefFoundError e)
        {
            // Any failure returns null instead of throwing: bad Base64, a wrong key that leaves
            // bad padding, odd-length hex or a missing class. Callers must check for null.
            return null;
        }
    }


    public static String encryptMobileMessage(String textToCipher, String keyUser, String salt)
    {
        try
        {
            // The text is turned into bytes with the platform default charset before transformF;
            // decryptMobileMessage relies on the same charset to rebuild it.
            byte f[]=AES.hexToByteArray(fParams);
            byte g[]=AES.hexToByteArray(gParams);
            byte s[]=AES.hexToByteArray(salt);
            TransformWB transformF = new TransformWB(f);
            TransformWB transformG = new TransformWB(g);

            //1.- Transform
            byte[] msgTransformed = transformF.forward(textToCipher.getBytes(),s);

            //2.- Cipher
            byte[] msgCiphered = AES.encrypt((msgTransformed), AES.hexToByteArray(keyUser));

            //3.- Reverse
            byte[] msgReversed = transformG.reverse(msgCiphered, s);

            //4.- Encoded
            return new String(Base64.encode(msgReversed));
        }catch (Exception | NoClassDefFoundError e)
        {
            // As in decryptMobileMessage, every error becomes null.
            return null;
        }
    }


    /**
     * Keys HMAC-SHA256 with the UTF-8 bytes of claveFirma and signs the UTF-8 bytes of cadena,
     * returning 64 uppercase hex characters. A null key or message raises NullPointerException
     * from requireNonNull rather than a checked exception.
     */
    public static String firmaDatosHMAC (String cadena, String claveFirma) throws InvalidKeyException, NoSuchAlgorithmException
    {
        StringBuffer sb;
        String sRet = null;

        // Primero generamos la llave, en este caso usamos un HmacSHA256 pasando
        // como clave la String recibida.
        // *************************************
        // Creamos un StringBuffer para almacenar los datos de entrada.
        sb = new StringBuffer(CifradoUtil.class.getSimpleName() + "Parametros de entrada: ");
        sb.append("[")
                .append("mensaje: " + (cadena != null ? cadena : "null"))
                .append(" clave: " + (claveFirma != null ? claveFirma : "null"))
                .append("]");


        String metodo = "HmacSHA256";
        sb.append(" - Algoritmo: ").append(metodo);
        final SecretKeySpec key = new SecretKeySpec(Objects.requireNonNull(claveFirma).getBytes(StandardCharsets.UTF_8), metodo);

        // Hacemos el Mac, Message Authentication Code y lo iniciamos con la
        // clave.
        Mac mac = Mac.getInstance(key.getAlgorithm());
        mac.init(key);

        // Hacemos la firma sobre los datos
        byte[] actual = mac.doFinal(Objects.requireNonNull(cadena).getBytes(StandardCharsets.UTF_8));

        // Transformamos el resultado en un String en Hexadecimal en
        // mayúsculas.
        sRet = byteArray2Hex(actual).toUpperCase(Locale.ROOT);
        return sRet;
    }

    /**
     * Passes the PIN, iv as the salt, itera and 32 to CPbkdf2.derive and hex-encodes the result
     * with CPbkdf2.toHex. The same PIN always yields the same key.
     */
    public static String  generaClaveDerivacion(String pin_usuario)
    {
        String key = CPbkdf2.toHex(CPbkdf2.derive(pin_usuario, iv , itera, 32));
        return key;
    }

    /**
     * Same parsing rules as AES.hexToByteArray, including failure on odd length, but public.
     */
    static public byte[] hexToByteArray(String hex)
    {
        int l = hex.length();
        byte[] data = new byte[l / 2];
        for (int i = 0; i < l; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Returns 64 lowercase hex characters. Every exception, including the NullPointerException
     * from a null input, is rethrown as RedCLSCifradoException with only its message.
     */
    public static String sha256(final String input) throws RedCLSCifradoException
    {

        try
        {
            final MessageDigest aMDigest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = aMDigest.digest(input.getBytes(StandardCharsets.ISO_8859_1));
            return convertToHex(hash);

        }
        catch (Exception aEx)
        {
            throw new RedCLSCifradoException(aEx.getMessage());
        }
    }

}
