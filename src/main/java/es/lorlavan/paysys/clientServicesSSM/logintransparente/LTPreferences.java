/*
 * Stores login state for the whole process. Plain values go to a private SharedPreferences file
 * under short keys, while the cipher and sign values go through KeyStorageHelper. The single
 * instance is created on first use from the Context given then. Getters return -1 for missing
 * numbers and null for missing strings. clear removes only the session-related entries and keeps
 * the term id, control digit, state, offline values and keystore data.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;
import android.content.SharedPreferences;

public class LTPreferences {

    private static final String PREFERENCES_FILE = "libprefs";

    private static final String LTRESPONSE = "ltr";
    private static final String SESSIONHEADER = "sh";
    private static final String SESSION = "ss";
    private static final String SOLICITUDACCESODATA = "sad";
    private static final String IDTERM = "idt";
    private static final String CODSOLICITUD = "cs";
    private static final String CONTROL_DIGIT = "dc";
    private static final String ESTADO = "st";
    private static final String CIPHER = "cc";
    private static final String SIGN = "cf";
    private static final String OFFLINE_NUMAUTO = "ona";
    private static final String OFFLINE_ORDER = "oo";

    /**
     * Lives for the whole process once created, so the preferences and key store from the first
     * Context are reused.
     */
    private static LTPreferences instance = null;
    private SharedPreferences preferences;
    private KeyStorageHelper keyStorage;

    private LTPreferences(Context ctx) {
        preferences = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        keyStorage = new KeyStorageHelper(ctx);
    }

    /**
     * Later calls ignore ctx and return the instance built on the first call.
     */
    public static LTPreferences getInstance(Context ctx) {
        if (null == instance) {
            instance = new LTPreferences(ctx);
        }

        return instance;
    }

    private long getLongValueFromPrefs(String key)
    {
        // -1 marks a missing value; getControlDigit and getLTState narrow it to int, so they also
        // return -1 when unset.
        return preferences.getLong(key, -1);
    }

    private void saveStringItemToPrefs(String key, String item)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, item);
        // apply writes to disk asynchronously but updates memory at once, so a get right after a
        // save sees the new value.
        editor.apply();
    }

    private String getStringValueFromPrefs(String key)
    {
        return preferences.getString(key, null);
    }

    private void saveLongItemToPrefs(String key, long item)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, item);
        editor.apply();
    }

    /**
     * Only the response, access-request data, request code and session entries go; the other
     * preference keys and both keystore entries survive.
     */
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(LTRESPONSE);
        editor.remove(SOLICITUDACCESODATA);
        editor.remove(CODSOLICITUD);
        editor.remove(SESSIONHEADER);
        editor.remove(SESSION);
        editor.apply();
    }

    public String getCS()
    {
        return getStringValueFromPrefs(CODSOLICITUD);
    }

    public String getCipher()
    {
        // The hasKey check makes a missing cipher return null.
        if(keyStorage.hasKey(CIPHER))
        {
            // The bytes are decoded with the platform default charset, matching getBytes() in
            // saveCipher.
            return new String(keyStorage.getData(CIPHER));
        }

        return null;
    }

    public int getControlDigit()
    {
        return (int)getLongValueFromPrefs(CONTROL_DIGIT);
    }

    public long getIDTerm()
    {
        return getLongValueFromPrefs(IDTERM);
    }

    public int getLTState()
    {
        return (int)(getLongValueFromPrefs(ESTADO));
    }

    public String getLtresponse()
    {
        return getStringValueFromPrefs(LTRESPONSE);
    }

    public String getONA()
    {
        return getStringValueFromPrefs(OFFLINE_NUMAUTO);
    }

    public String getOO()
    {
        return getStringValueFromPrefs(OFFLINE_ORDER);
    }

    public String getSAData()
    {
        return getStringValueFromPrefs(SOLICITUDACCESODATA);
    }

    public String getSesion()
    {
        return getStringValueFromPrefs(SESSION);
    }

    public String getSesionHeader()
    {
        return getStringValueFromPrefs(SESSIONHEADER);
    }

    public String getSign()
    {
        return new String(keyStorage.getData(SIGN));
    }

    public void saveCS(String cod)
    {
        saveStringItemToPrefs(CODSOLICITUD, cod);
    }

    public void saveCipher(String cipher)
    {
        // A null cipher throws NullPointerException from getBytes before anything is stored.
        keyStorage.setData(CIPHER,cipher.getBytes());
    }

    public void saveControlDigit(int controlDigit)
    {
        // Ints are stored as longs so that they share the long getter, which narrows them back.
        saveLongItemToPrefs(CONTROL_DIGIT, controlDigit);
    }

    public void saveIdTerm(long IDTerm)
    {
        saveLongItemToPrefs(IDTERM, IDTerm);
    }

    public void saveLTResponse(String ltrepsonse)
    {
        saveStringItemToPrefs(LTRESPONSE, ltrepsonse);
    }

    public void saveLTState(int state)
    {
        saveLongItemToPrefs(ESTADO, state);
    }

    public void saveONA(String ona)
    {
        saveStringItemToPrefs(OFFLINE_NUMAUTO, ona);
    }

    public void saveOO(String oo)
    {
        saveStringItemToPrefs(OFFLINE_ORDER, oo);
    }

    public void saveSAData(String crsolicitudAccesoData)
    {
        saveStringItemToPrefs(SOLICITUDACCESODATA, crsolicitudAccesoData);
    }

    public void saveSession(String crsession)
    {
        saveStringItemToPrefs(SESSION, crsession);
    }

    public void saveSessionHeader(String crsession_header)
    {
        saveStringItemToPrefs(SESSIONHEADER, crsession_header);
    }

    public void savesign(String sign)
    {
        keyStorage.setData(SIGN,sign.getBytes());
    }
}
