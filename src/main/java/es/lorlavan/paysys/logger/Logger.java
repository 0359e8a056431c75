/*
 * Appends timestamped messages to daily files in a sistpv/log/ folder, preferring external storage
 * and falling back to the app's files directory, and handles the runtime request for write-storage
 * permission. activateFileLogs must run first, because it stores the Context that every other
 * static method reads; until then writeToFile does nothing. Each write lists the folder, reuses or
 * creates today's file, keeps the folder at seven files or fewer, and appends one line. A newly
 * created file gets a device-information header first, written through a nested writeToFile call.
 */
package es.lorlavan.paysys.logger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * This is a class which manages logs. It writes log traces to daily files
 * in the device storage.
 */
public class Logger implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Shared by all static methods; null until activateFileLogs is called, so messages written
     * earlier are silently dropped.
     */
    private static Context appContext;

    /**
     * Activate the file logs system, requesting the storage permission if needed.
     */
    public static boolean activateFileLogs(Context context) {
        // Stored before the permission check, because checkStoragePermission reads this field
        // rather than its argument.
        appContext = context;
        return checkStoragePermission();
    }

    private static String getDeviceInfo(Context context) {
        // Header line written once at the top of each newly created daily file.
        return "SDK Version: " + RedCLSConfigurationLibrary.getVerSdk() + " - Release: pup184 - App Version: " + RedCLSClientServicesSSMUtils.getVerApp(context) + " - Version kernel: " + System.getProperty("os.version") +
                " - Fabricante: " + Build.MANUFACTURER +
                " - Marca: " + Build.BRAND +
                " - Modelo: " + Build.MODEL +
                " - Release: " + Build.VERSION.RELEASE +
                " - Dispositivo: " + Build.DEVICE +
                " - Producto: " + Build.PRODUCT +
                " - CPU_ABI: " + Build.CPU_ABI +
                " - CPU_ABI2: " + Build.CPU_ABI2 +
                " - Hardware: " + Build.HARDWARE +
                " - Id: " + Build.ID +
                " - User: " + Build.USER +
                " - Host: " + Build.HOST
                ;
    }

    private static File getLogFile() {
        try {
            // Names start with the month and day, so a message written on 15 March goes to
            // "0315libmPOSLog.tra"; the year is not part of the name.
            SimpleDateFormat sdf = new SimpleDateFormat("MMdd", Locale.getDefault());
            Date data = new Date();
            File file = new File(getLogDirectory(appContext), sdf.format(data)+"libmPOSLog.tra");
            // createNewFile returns true only when the file did not exist yet, so the header is
            // written once per file. The nested writeToFile call finds the file just created by
            // its date prefix and appends the header to it.
            if (file.createNewFile()) {
                writeToFile(getDeviceInfo(appContext));
            }
            return file;
        } catch (IOException e) {
            // A null result makes writeToFile drop the message.
            return null;
        }
    }

    private static File getLogDirectory(Context context) {
        // If this returns null, the app's internal files directory is used instead.
        File result = Environment.getExternalStorageDirectory();

        if(result == null) {
            result = context.getFilesDir();
        }

        File logDirectory = new File(result, "sistpv/log/");
        if (!logDirectory.exists()) {
            // A failure here is only logged; creating a file in the missing folder later throws
            // IOException, which writeToFile catches.
            if(!logDirectory.mkdirs()) {
                Log.w("Cannot create file", "was not successful.");
            }
        }
        return logDirectory;
    }

    public static void writeToFile(String message) {
        if (appContext != null) {
            File logFile = null;
            File logDirectory;

            try {
                logDirectory = getLogDirectory(appContext);
                File[] files = logDirectory.listFiles();

                boolean logFileOlderThnToday = false;

                SimpleDateFormat sdf = new SimpleDateFormat("MMdd", Locale.getDefault());
                Date data = new Date();

                // Sorting by name is chronological by month and day, so files[0] is the file with
                // the earliest date prefix, for example "0102…" before "0315…".
                if (files != null && files.length > 1) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            return compareByName( file1,  file2);
                        }

                        public int compareByName(File a, File b) {
                            return a.getName().compareTo(b.getName());
                        }
                    });
                }

                if (files == null || files.length == 0) {
                    logFileOlderThnToday = true;
                } else if (files.length<7){
                    for (File fi : files)
                    {
                        // Matches today's prefix, for example "0315" on 15 March.
                        if (fi.getName().startsWith(sdf.format(data))) {
                            logFile = fi;
                            break;
                        }
                    }
                    if (logFile == null) {
                        logFileOlderThnToday = true;
                    }
                } else {
                    // At most seven daily files are kept: drop the oldest before creating a new one.
                    boolean itsDelete =  files[0].delete();
                    // If the oldest file cannot be deleted, this message is dropped rather than
                    // exceeding the limit.
                    if (!itsDelete){
                        return;
                    }
                    logFileOlderThnToday = true;
                }

                if (logFileOlderThnToday) {
                    logFile = getLogFile();
                }

                // Reached when getLogFile failed with an IOException.
                if (logFile == null) return;


                // Write the message to the file.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))) {
                    String logDate = null;
                    RedCLSTimeUtil time = new RedCLSTimeUtil(1);
                    // Retries until the time utility returns a non-null date string.
                    while (logDate == null) {
                        logDate = time.getFormattedDate();
                    }

                    bw.write("[" + logDate + "] : " + message + "\n");
                }
                // Asks the media scanner to index the file after each write.
                MediaScannerConnection.scanFile(appContext, new String[] { logFile.toString() }, null, null);

            } catch (IOException e) {
                Log.e("Logger", "Unable to log exception to file.");
            }
        }
    }

    private static boolean checkStoragePermission() {
        // Returns true only below API 23. From 23 on, every path reaches the final return false,
        // even when the permission is already held.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The stored Context must be an Activity here, or the cast throws
                // ClassCastException.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(appContext);
                } else {
                    // Show the permission request
                    requestStoragePermission(appContext);
                }
            } else {
                Log.d("Logger", "Permission is granted");
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.d("Logger", "Permission is granted");
            return true;
        }
        return false;
    }

    private static void showPermissionDialog(final Context context) {
        // Show rationale and request permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The only button is OK, which goes on to the system permission request.
        builder.setTitle("Permission Needed")
                .setMessage("Es necesario aceptar este permiso para poder escribir trazas en su dispositivo")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Show the permission request
                        requestStoragePermission(context);
                    }
                })
        ;
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses request code 1; the cast again requires an Activity.
     */
    private static void requestStoragePermission(Context context) {
        // Request for storage permission.
        ActivityCompat.requestPermissions((Activity)context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Only logs whether the first requested permission was granted; the request code and the
     * permissions array are not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String msg;
        String title;
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            title = "Permiso concedido";
            msg = "Ya se puede escribir en el log";

        } else {
            // permission denied
            title = "Permiso denegado";
            msg = "No se puede escribir en el log";
        }

        Log.e(title, msg);
    }
}
