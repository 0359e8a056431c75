/*
 * Stores byte arrays per alias in a private preferences file, each sealed with AES/GCM and kept as
 * Base64 of the IV followed by the ciphertext and tag. setData and getData both ask getKey for the
 * key. On API 23 and up getKey uses or creates an Android Keystore key; otherwise it uses a random
 * local key kept in the same file. Failures are logged and swallowed, never thrown.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import es.lorlavan.paysys.Utils.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Guarda cifrados (AES/GCM) los datos del login transparente, p. ej. las claves de cifrado y de
 * firma: IV y texto cifrado en Base64 en unas preferencias privadas. La clave AES vive en el
 * Android Keystore; donde no lo hay (API inferior a 23, o un entorno sin ese proveedor), es una
 * clave aleatoria guardada en las mismas preferencias privadas.
 */
public class KeyStorageHelper {

    private static final String TAG = "KeyStorageHelper";
    private static final String PREFERENCES_FILE = "libkeys";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "libLoginTransKey";
    /**
     * Preference name of the fallback key; it shares the file with the data aliases, so setData
     * with this alias would overwrite the key and leave everything stored unreadable.
     */
    private static final String LOCAL_KEY = "lk";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * getData takes exactly these leading bytes as the IV, so setData must store the IV before the
     * ciphertext.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Tag size in bits; doFinal appends the 16-byte tag when encrypting and checks it when
     * decrypting, so any altered byte makes decryption fail.
     */
    private static final int TAG_LENGTH = 128;

    private final SharedPreferences preferences;

    public KeyStorageHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Only tells whether something is stored under the alias; getData may still return an empty
     * array if the value cannot be decrypted.
     */
    public boolean hasKey(String alias) {
        return preferences.contains(alias);
    }

    /**
     * @return los datos en claro, o un array vacío si no hay nada guardado o no se pueden descifrar
     */
    public byte[] getData(String alias) {
        final String stored = preferences.getString(alias, null);
        if (stored == null) {
            // An empty array also stands for a failed read, so callers cannot tell an empty secret
            // from a missing or unreadable one.
            return new byte[0];
        }
        try {
            final byte[] ivAndData = Base64.decode(stored, Base64.NO_WRAP);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Decrypting with a different key, for example the local key after the Keystore key
            // was used, or a changed value, fails the tag check and ends in the empty array below.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, ivAndData, 0, IV_LENGTH));
            return cipher.doFinal(ivAndData, IV_LENGTH, ivAndData.length - IV_LENGTH);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + alias, e);
            return new byte[0];
        }
    }

    public void setData(String alias, byte[] data) {
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher makes a fresh random one on each save; reusing an IV
            // with the same GCM key would expose the data.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            final byte[] iv = cipher.getIV();
            final byte[] encrypted = cipher.doFinal(data);
            final byte[] ivAndData = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, ivAndData, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);
            // apply writes to disk in the background, while the in-memory preferences see the new
            // value at once.
            preferences.edit().putString(alias, Base64.encodeToString(ivAndData, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Log.e(TAG, "Cannot save " + alias, e);
        }
    }

    private SecretKey getKey() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStore keyStore = null;
            try {
                keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
                // A GeneralSecurityException leaves keyStore null and falls back to the local key;
                // an IOException from load is not caught here and reaches the catch of getData or
                // setData.
                keyStore.load(null);
            } catch (GeneralSecurityException e) {
                Log.w(TAG, "No Android Keystore, using the local key");
            }
            if (keyStore != null) {
                if (keyStore.containsAlias(KEY_ALIAS)) {
                    return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
                }
                // The key is made on first use with GCM and no padding, to match TRANSFORMATION.
                final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                return generator.generateKey();
            }
        }
        String localKey = preferences.getString(LOCAL_KEY, null);
        if (localKey == null) {
            // 32 random bytes give an AES-256 key, saved in Base64 so later calls and later runs
            // reuse it.
            final byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            localKey = Base64.encodeToString(key, Base64.NO_WRAP);
            preferences.edit().putString(LOCAL_KEY, localKey).apply();
        }
        return new SecretKeySpec(Base64.decode(localKey, Base64.NO_WRAP), "AES");
    }
}
