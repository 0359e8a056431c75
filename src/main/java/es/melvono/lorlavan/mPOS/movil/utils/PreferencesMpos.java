/*
 * Keeps the app's settings in one named preferences file, with typed getters and setters for user
 * name, serial number, environment, printer, login data and several flags. The constructor first
 * builds an obscured wrapper, keyed by a secret from KeyStoreKeyGenerator and set to obscure both
 * keys and values. If that throws, it wraps the plain private file of the same name instead. Most
 * flags are saved as the strings "true" or "false" and read back by string comparison, while the
 * terminal choice uses a real boolean. Every setter writes through apply().
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.content.Context;
import android.content.SharedPreferences;

import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;

import in.co.ophio.secure.core.KeyStoreKeyGenerator;
import in.co.ophio.secure.core.ObscuredPreferencesBuilder;
import in.co.ophio.secure.core.ObscuredSharedPreferences;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesMpos {

	/**
	 * Keys are used exactly as written, trailing spaces included where present; changing one makes
	 * values saved under the old key unreachable.
	 */
	private final static String USER_NAME = "SsWjmBtEvaIjNlyxRkDBtg== ";
	private final static String SERIAL_NUMBER = "f6WuKQzQkep9kw8sVymT5A== ";
	private final static String PRINTER_ID = "gJqGCgpQce0k5swrcC9j8A== ";
	private final static String ENVIROMENT = "X930hKeoG0VOfDg/5T6C6w== ";
	private final static String LEGAL = "CiUepcADICY= ";
	private final static String APP2APP_OPERATION = "ynTPw1oFIXw= ";
	private final static String AUTOLOGIN_ACEPTED = "gNNccBIJkx1jSR0jKdyt37NVG219FRcF ";
	private final static String LOGIN_DATA = "EVRCq523pHk5diFXNzAl1A== ";
	private final static String SHOW_0081_DIALOG = "J259xt4y7rdYutmzl/5/gA== ";
	private final static String RENEWPASS = "Cz3U8TCW4i08YzZUd3w1Iw== ";
	private final static String LSTINVOICE = "lastInvoice";
	private final static String PREFERENCES_NAME = "mpos20mobilepreferences";
	private final static String REMEMBER_TERMINAL_CHOICE = "cmVtZW1iZXJUZXJtaW5hbENob2ljZQ==";

	private Context context;
	private SharedPreferences preferences;

	public PreferencesMpos(Context context) {
		this.context = context;
		// The application object must be MyApp; any other type throws ClassCastException before
		// any preferences are opened.
		MyApp app = (MyApp) context.getApplicationContext();

		try {
			String secret = KeyStoreKeyGenerator.get(app, context.getPackageName()).loadOrGenerateKeys();

			preferences = new ObscuredPreferencesBuilder() // create the builder
					.setApplication(app) // only required for first creation
					.obfuscateValue(true) // obfuscate values in xml file
					.obfuscateKey(true) // obfuscate keys in xml file
					.setSharePrefFileName(PREFERENCES_NAME) // pref file name (optional)
					.setSecret(secret) // secret key (recommended)
					.createSharedPrefs(); // create it!

		} catch (Exception e) {

			// The fallback wraps the same named file in private mode without the generated secret.
			preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
		}
	}

	/**
	 * Checking contains first means a never-set key returns null here.
	 */
	public String getSerialNumber() {
		if (preferences.contains(SERIAL_NUMBER)) {
			return preferences.getString(SERIAL_NUMBER, null);
		}
		return null;
	}

	public void setSerialNumber(String serialNumber) {
		preferences.edit().putString(SERIAL_NUMBER, serialNumber).apply();
	}

	public String getUserName() {
		if (preferences.contains(USER_NAME)) {
			return preferences.getString(USER_NAME, null);
		}
		return null;
	}

	public void setUserName(String login) {
		preferences.edit().putString(USER_NAME, login).apply();
	}

	public void setEnviroment(int anEntornoAmple) {
		preferences.edit().putString(ENVIROMENT, "" + anEntornoAmple).apply();
	}

	/**
	 * The environment stored by setEnviroment, or -1 when none has been chosen yet.
	 */
	public int getEnviroment() {
		if (preferences.contains(ENVIROMENT)) {
			// Values from setEnviroment are decimal text, for example 2 stored as "2" and read
			// back as 2; text that is not a number would make parseInt throw
			// NumberFormatException.
			return Integer.parseInt(preferences.getString(ENVIROMENT, "-1"));
		}
		return -1;
	}

	public boolean areLegalConditionsAccepted() {
		if (preferences.contains(LEGAL)) {
			String legal = preferences.getString(LEGAL, "false");
			// Only the exact string "true" counts; any other stored text gives false.
			return Objects.equals(legal, "true") ? true : false;
		} else {
			return false;
		}
	}

	public void setLegalConditionsAccepted() {
		preferences.edit().putString(LEGAL, "true").apply();
	}

	public boolean isApp2AppOperation() {
		if (preferences.contains(APP2APP_OPERATION)) {
			return Objects.equals(preferences.getString(APP2APP_OPERATION, "false"), "true");
		}
		return false;
	}

	public void setApp2AppOperation(boolean app2AppOperation) {
		// The boolean is stored as its text, "true" or "false", which matches the string
		// comparison in isApp2AppOperation.
		preferences.edit().putString(APP2APP_OPERATION, "" + app2AppOperation).apply();
	}

	public boolean isAutologinActivated() {
		if (preferences.contains(AUTOLOGIN_ACEPTED)) {
			return Objects.equals(preferences.getString(AUTOLOGIN_ACEPTED, "false"), "true");
		}

		return false;
	}

	public void setAutologinActivated(boolean set) {
		preferences.edit().putString(AUTOLOGIN_ACEPTED, "" + set).apply();
	}

	public void setLoginData(RedCLSLoginData data) {
		JSONObject jsonLogin = new JSONObject();

		try {
			// Saves user and pass as a JSON object under the fields name and pass; on
			// JSONException nothing is written.
			jsonLogin.put("name", data.getUser());
			jsonLogin.put("pass", data.getPass());
			preferences.edit().putString(LOGIN_DATA, jsonLogin.toString()).apply();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public RedCLSLoginData getLoginData() {

		if (preferences.contains(LOGIN_DATA)) {
			String loginStored = preferences.getString(LOGIN_DATA, "");
			JSONObject json = null;
			try {
				json = new JSONObject(loginStored);

				// Stored text that is not valid JSON or lacks either field is logged, and null is
				// returned, the same as when nothing was saved.
				return new RedCLSLoginData(context, json.getString("name"), json.getString("pass"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public boolean isShow0081Dialog() {
		if (preferences.contains(SHOW_0081_DIALOG)) {
			// The "true" default is never used because contains was checked first; a never-set key
			// gives false.
			return Objects.equals(preferences.getString(SHOW_0081_DIALOG, "true"), "true");
		}
		return false;
	}

	public void show0081Dialog(boolean shouldShow) {
		preferences.edit().putString(SHOW_0081_DIALOG, "" + shouldShow).apply();
	}

	public boolean haveToRenewPass() {
		if (preferences.contains(RENEWPASS)) {
			return Objects.equals(preferences.getString(RENEWPASS, "false"), "true");
		}
		return false;
	}

	public void renewPass(boolean shouldShow) {
		preferences.edit().putString(RENEWPASS, "" + shouldShow).apply();
	}

	public void setPrinterId(String printerId, String printerMac) {
		// Id and MAC are joined with "/#", so "P1" and "AA:BB" become "P1/#AA:BB", which
		// getPrinterId returns as one string.
		preferences.edit().putString(PRINTER_ID, printerId + "/#" + printerMac).apply();
	}

	public String getLastinvoice() {
		// Returns an empty string, not null, when no invoice has been stored.
		if (preferences.contains(LSTINVOICE)) {
			return preferences.getString(LSTINVOICE, "");
		}
		return "";
	}

	public void setLstinvoice(String lastInvoice) {

		preferences.edit().putString(LSTINVOICE, lastInvoice).apply();
	}

	public String getPrinterId() {
		if (preferences.contains(PRINTER_ID)) {
			return preferences.getString(PRINTER_ID, "");
		} else {
			return "";
		}
	}

	public void setRememberTerminalChoice(boolean rememberTerminalChoice) {
		// Stored with putBoolean, unlike the other flags, so it must be read with getBoolean.
		preferences.edit().putBoolean(REMEMBER_TERMINAL_CHOICE, rememberTerminalChoice).apply();
	}

	public boolean getRememberTerminalChoice() {
		if (preferences.contains(REMEMBER_TERMINAL_CHOICE)) {
			return preferences.getBoolean(REMEMBER_TERMINAL_CHOICE, false);
		}

		return false;
	}
}
