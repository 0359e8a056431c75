/*
 * Stand-in for secure-preferences (in.co.ophio.secure.core, not served by any registry here): a
 * secret kept on the device, wrapped by an RSA key pair of the Android keystore.
 */
package in.co.ophio.secure.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * The secret is 32 random bytes made once, stored RSA-encrypted in a private preferences file, and
 * decrypted with the keystore's private key on each load. Where there is no Android keystore (as
 * under a JVM), loading throws, and the caller falls back.
 */
public class KeyStoreKeyGenerator {

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String WRAPPED_SECRET = "wrappedSecret";

    private final Application application;
    private final String alias;

    private KeyStoreKeyGenerator(Application application, String alias) {
        this.application = application;
        this.alias = alias;
    }

    public static KeyStoreKeyGenerator get(Application application, String alias) {
        return new KeyStoreKeyGenerator(application, alias);
    }

    /** Returns the secret as Base64, making the key pair and the secret the first time. */
    public String loadOrGenerateKeys() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        keyStore.load(null);
        SharedPreferences store = application.getSharedPreferences(alias + ".keys", Context.MODE_PRIVATE);
        String wrapped = store.getString(WRAPPED_SECRET, null);
        if (!keyStore.containsAlias(alias) || wrapped == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
            generator.generateKeyPair();
            byte[] secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(alias).getPublicKey());
            wrapped = Base64.encodeToString(cipher.doFinal(secret), Base64.NO_WRAP);
            store.edit().putString(WRAPPED_SECRET, wrapped).apply();
        }
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(alias, null));
        return Base64.encodeToString(cipher.doFinal(Base64.decode(wrapped, Base64.NO_WRAP)), Base64.NO_WRAP);
    }
}
