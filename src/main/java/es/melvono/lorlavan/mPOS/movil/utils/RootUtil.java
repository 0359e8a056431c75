package es.melvono.lorlavan.mPOS.movil.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device has been rooted: a build signed with test keys, or a su binary or
 * superuser app in one of the places where rooting tools install them.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
