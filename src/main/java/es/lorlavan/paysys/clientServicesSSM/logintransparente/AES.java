/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding through Bouncy
 * Castle's lightweight block-cipher API, and parses hex strings into bytes. encrypt and decrypt
 * each build a new cipher, set its direction, key and IV, and then hand it to cipherData, which
 * runs the whole input through it in one pass. Both methods build the IV the same way, so output
 * from encrypt can be read back by decrypt with the same key.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 *
 * ################## AES.java #####################
 *
 * This is an implementation of the Rijndael-128 block cipher
 * algorithm using the Bouncy Castle's light-weight API.
 *
 */

class AES
{
    /**
     * Sixteen bytes, the AES block size, which CBC mode requires as the IV length.
     */
    private static int LENGTH_BUFFER = 16;

    private static byte[] cipherData(PaddedBufferedBlockCipher cipher, byte[] data) throws InvalidCipherTextException
    {
        // getOutputSize is only an upper bound: when decrypting, padding is stripped, so the real
        // length is known only after doFinal. For example, 32 ciphertext bytes whose last block
        // holds 4 padding bytes get a 32-byte buffer but 28 bytes of result.
        byte[] bytesTemp = new byte[cipher.getOutputSize(data.length)];
        int outputLength = cipher.processBytes(data, 0, data.length, bytesTemp, 0);
        // doFinal flushes the last block and adds or removes padding; it throws
        // InvalidCipherTextException when the decrypted padding is not valid.
        outputLength += cipher.doFinal(bytesTemp, outputLength);
        byte[] bytesFinal = new byte[outputLength];
        System.arraycopy(bytesTemp, 0, bytesFinal, 0, outputLength);
        return bytesFinal;
    }

    /**
     * Descifra datos con algoritmo de clave simétrica AES con el padding PKCS7.
     */
    static byte[] decrypt(byte[] dataEncrypted, byte[] key) throws InvalidCipherTextException
    {
        byte[] iv = new byte[LENGTH_BUFFER];
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        // AESEngine accepts only 16, 24 or 32-byte keys and rejects other lengths when the cipher
        // is initialised.
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        return cipherData(cipher, dataEncrypted);
    }

    /**
     * Cifra datos con algoritmo de clave simétrica AES con el padding PKCS7.
     */
    static byte[] encrypt(byte[] dataPlain, byte[] key) throws InvalidCipherTextException
    {
        byte[] iv = new byte[LENGTH_BUFFER];
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        return cipherData(cipher, dataPlain);
    }

    /**
     * Two hex characters make one byte, high nibble first, so "0f" gives 15. An odd-length string
     * fails on its last pair with StringIndexOutOfBoundsException, and a non-hex character makes
     * Character.digit return -1, which yields a wrong byte rather than an error.
     */
    static byte[] hexToByteArray(String hex)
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

}
