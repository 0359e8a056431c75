package es.lorlavan.paysys.logger;

import android.annotation.SuppressLint;
import android.util.Base64;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is a class to encrypt data using the key data.
 */
public class LoggerCipherKey {

    /**
     * The encryption key.
     */
    private Object key;

    /**
     * The encryption keyId. It is used for choose the key.
     */
    private String keyId;

    /**
     * The constructor to use when the terminal data is available.
     */
    public LoggerCipherKey(RedCLSTerminalData product, Object key) {
        this.keyId = product.getFuc() + "-" + product.getTerminal() + "-" + product.getType();

        if (key != null) {
            this.key = key;
        } else {
            this.key = "";
        }
    }

    /**
     * The constructor to use when the terminal data is not available,
     * with which the caller chooses the used key.
     */
    public LoggerCipherKey(String key_id, Object key) throws LoggerCipherException {
        if (key_id != null) {
            this.keyId = key_id;
        } else {
            throw new LoggerCipherException("Key_id is null - This value can't be null");
        }

        if (key != null) {
            this.key = key;
        } else {
            throw new LoggerCipherException("Key(Objetc) is null - This object can't be null");
        }
    }

    /**
     * Cipher data from a raw string. The data source is a string,
     * and the output is a String with the data is encrypted.
     */
    @SuppressLint("GetInstance")
    public String cipher(String data) {
        String output;
        String characterSet = "UTF-8";
        String keyString = (String) key;
        try {
            /* Cipher 3DES converting to array. */
            Cipher tripleS = null;
            SecretKeySpec um = null;
            IvParameterSpec ivs = null;
            byte[] dataToC = new byte[24];
            MessageDigest cryptoMD5 = MessageDigest.getInstance("md5");
            byte[] keyMD5 = cryptoMD5.digest(keyString.getBytes(Charset.forName(characterSet)));


            System.arraycopy(keyMD5, 0, dataToC, 0, 16);
            System.arraycopy(keyMD5, 0, dataToC, 16, 8);

            /* Create the object for 3DES. */
            um = new SecretKeySpec(dataToC, "DESede");
            /* Initialization vector, 0's */
            ivs = new IvParameterSpec(new byte[8]);
            /* Create a cipher instance. */
            tripleS = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            tripleS.init(Cipher.ENCRYPT_MODE, um,ivs);
            /* Data to convert. */

            dataToC = data.getBytes(Charset.forName("UTF-8"));
            /* Buffer to store the encrypted message. */
            dataToC = tripleS.doFinal(dataToC);
            dataToC = Base64.encode(dataToC,Base64.DEFAULT);
            output = new String(dataToC, Charset.forName("UTF-8"));

        } catch (Exception e) {
            output = null;
        }

        return output;
    }

    protected Object getKey() {
        return key;
    }

    public String getKeyId() {
        return keyId;
    }

    protected void setKey(Object key) {
        this.key = key;
    }

    protected void setKeyId(String keyId) {
        this.keyId = keyId;
    }

}
