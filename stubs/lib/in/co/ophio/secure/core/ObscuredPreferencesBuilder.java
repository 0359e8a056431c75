/*
 * Stand-in for secure-preferences (in.co.ophio.secure.core, not served by any registry here):
 * builds an ObscuredSharedPreferences over the named preferences file of the application.
 */
package in.co.ophio.secure.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class ObscuredPreferencesBuilder {

    private Application application;
    private boolean obfuscateValue;
    private boolean obfuscateKey;
    private String sharePrefFileName;
    private String secret;

    public ObscuredPreferencesBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ObscuredPreferencesBuilder obfuscateValue(boolean obfuscateValue) {
        this.obfuscateValue = obfuscateValue;
        return this;
    }

    public ObscuredPreferencesBuilder obfuscateKey(boolean obfuscateKey) {
        this.obfuscateKey = obfuscateKey;
        return this;
    }

    /** Without a name, the application's package name is the file name. */
    public ObscuredPreferencesBuilder setSharePrefFileName(String sharePrefFileName) {
        this.sharePrefFileName = sharePrefFileName;
        return this;
    }

    public ObscuredPreferencesBuilder setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    /** Without a secret, the device's id is the secret, as for the plain constructor. */
    public SharedPreferences createSharedPrefs() {
        if (application == null) {
            throw new IllegalStateException("setApplication() is required");
        }
        String name = sharePrefFileName != null ? sharePrefFileName : application.getPackageName();
        return new ObscuredSharedPreferences(application.getSharedPreferences(name, Context.MODE_PRIVATE),
                secret != null ? secret : ObscuredSharedPreferences.deviceSecret(application), obfuscateKey, obfuscateValue);
    }
}
