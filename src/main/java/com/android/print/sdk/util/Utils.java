/*
 * Holds the logging helper used by the print classes and loads the saved Bluetooth connection
 * details from a properties file in the app's private files directory, falling back to an empty
 * Properties when the file is absent or unreadable.
 */
package com.android.print.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Utils {

    private static final String BT_CONN_INFO_FILE = "btConnInfo.properties";

    public static void Log(String tag, String msg) {
        // Every message is logged at debug level.
        android.util.Log.d(tag, msg);
    }

    /**
     * The printer last connected over Bluetooth (its address under "mac"), kept in the app's files
     * directory; empty when there is none.
     */
    public static Properties getBtConnInfo(Context context) {
        Properties properties = new Properties();
        File file = new File(context.getFilesDir(), BT_CONN_INFO_FILE);
        // A missing file, or a directory of that name, leaves the properties empty.
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                Log("Utils", "getBtConnInfo: " + e);
            } finally {
                // The stream is closed even when load fails, and a failing close is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log("Utils", "getBtConnInfo: " + e);
                    }
                }
            }
        }
        return properties;
    }
}
