/*
 * Appends timestamped lines tagged with the app's package name to usages.log in a folder on
 * external storage, creating the folder if it does not exist; any failure is silently dropped.
 */
package com.stripe.bbpos.bbdevice001;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class UsageLogger {
    private static final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/system/";

    private static String packageName = null;

    static void writeLog(String message, Context context) {
        debugLog(message);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String time = sdf.format(cal.getTime());
        // The package name is read once and cached, so context is used only on the first call.
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        String log = time + " " + packageName + " : " + message + "\n";
        try {
            File folder = new File(logDirectory);
            boolean isFolderExist = folder.isDirectory();
            if (!isFolderExist) {
                folder.mkdirs();
            }
            // The file is opened in append mode, so each call adds exactly one line to the
            // existing log.
            try (FileOutputStream out = new FileOutputStream(logDirectory + "usages.log", true)) {
                out.write(log.getBytes());
                out.flush();
            }
        } catch (Exception ignored) {
        }
    }

    private static void debugLog(String message)
    {
        // No-op
    }
}
