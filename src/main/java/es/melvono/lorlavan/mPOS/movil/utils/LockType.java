/*
 * Classifies the screen lock into the integer constants declared here and reports whether the
 * device is secured. getCurrent reads a secure setting holding the lock mode and maps known values
 * to constants. For the default value it falls back to an autolock setting and a reflective call;
 * for one other value it checks key files under the data directory. isDeviceSecured uses
 * KeyguardManager on Android M and later, and otherwise combines the autolock setting with
 * getCurrent.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class LockType {

	private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
	// Name of the hidden secure setting LOCK_PATTERN_AUTOLOCK, which the SDK no longer exposes.
	private static final String LOCK_PATTERN_AUTOLOCK = "lock_pattern_autolock";

	public static final int PATTERN = 10;
	public static final int FACE_WITH_PATTERN = 3;
	public static final int PIN = 11;
	public static final int FACE_WITH_PIN = 4;
	public static final int SOMETHING_ELSE = 0;
	public static final int FACE_WITH_SOMETHING_ELSE = 9;
	public static final int NONE_OR_SLIDER = 1;
	public static final int PASSWORD_ALPHABETIC = 12;
	public static final int PASSWORD_ALPHANUMERIC = 13;

	public static int getCurrent(ContentResolver cr, Context context) {
		long mode = Settings.Secure.getLong(cr, PASSWORD_TYPE_KEY, 65536L);

		// 65536 is also the value used when the setting is missing
		if (mode == 65536L) {
			// The default is 0, so only a stored value of 1 reports a pattern here.
			int lock_pattern_autolock = Settings.Secure.getInt(cr, LOCK_PATTERN_AUTOLOCK, 0);

			if (lock_pattern_autolock == 1) {
				return LockType.PATTERN;
			}

			try {
				// Reflection reaches a class outside the public SDK. Any failure along the way
				// (class, constructor, method, cast) is logged, and control ends in
				// NONE_OR_SLIDER.
				Class<?> internalUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
				Object internalUtilsInstance = internalUtilsClass.getConstructor(Context.class).newInstance(context);
				Method internalUtilsApq = internalUtilsClass.getMethod("getActivePasswordQuality");
				int apq = (Integer) internalUtilsApq.invoke(internalUtilsInstance);
				// Any active quality at or above 131072 counts as a pattern.
				if (apq >= 131072) {
					return LockType.PATTERN;
				}
			} catch (Exception ex) {

				Log.e("reflectInternalUtils", "ex:" + ex);
			}

			return LockType.NONE_OR_SLIDER;
		} else if (mode == 32768L) {

			// The backup kind depends on which key file exists and is non-empty: the gesture file
			// wins over the password file, and having neither gives FACE_WITH_SOMETHING_ELSE.
			String data = Environment.getDataDirectory().getAbsolutePath();

			if (nonEmptyFileExists(data + "/system/gesture.key")) {
				return LockType.FACE_WITH_PATTERN;
			} else if (nonEmptyFileExists(data + "/system/password.key")) {
				return LockType.FACE_WITH_PIN;
			}
			return LockType.FACE_WITH_SOMETHING_ELSE;
		} else if (mode == 327680L) {
			return LockType.PASSWORD_ALPHANUMERIC;
		} else if (mode == 262144L) {
			return LockType.PASSWORD_ALPHABETIC;
		} else if (mode == 131072L) {
			return LockType.PIN;
		} else {
			return LockType.SOMETHING_ELSE;
		}
	}

	/**
	 * Returns false for a missing file and for a zero-length file.
	 */
	private static boolean nonEmptyFileExists(String filepath) {
		File f = new File(filepath);
		return f.exists() && f.length() > 0;
	}

	public static boolean isDeviceSecured(Context context) {
		// From API 23 the keyguard answer is returned directly, and the code below is never
		// reached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

			return keyguardManager.isDeviceSecure();
		} else {
			int ins = LockType.getCurrent(context.getContentResolver(), context);

			try {
				// Check different type of screen locks
				int current = Settings.Secure.getInt(context.getContentResolver(), LOCK_PATTERN_AUTOLOCK);
				if (current != 0)
					return true;

				// Any type other than SOMETHING_ELSE and NONE_OR_SLIDER counts as secured,
				// including the face-lock results; otherwise control falls through to return
				// false.
				if (ins != LockType.SOMETHING_ELSE && ins != LockType.NONE_OR_SLIDER) {
					return true;
				}

			} catch (Settings.SettingNotFoundException snfe) {

				if (LockType.getCurrent(context.getContentResolver(), context) == LockType.NONE_OR_SLIDER)
					return false;
				else
					return false;
			}
		}
		return false;
	}
}
