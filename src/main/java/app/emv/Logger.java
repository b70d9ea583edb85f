/*
 * Logging helpers for the reader code. debug and flush do nothing. writeUiLog and writeDeviceLog
 * are each gated by their own static flag, which starts false. When enabled, they send the message
 * to logcat and append it with a timestamp to a log.txt file under a separate directory in
 * external storage.
 */
package app.emv;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class Logger {
    /**
     * Only messages passed while this is true reach logcat or the UI log file.
     */
    private static boolean uiLoggingEnabled = false;
    private static boolean deviceLoggingEnabled = false;


    static final byte[] markerBytes = {(byte) 0xb7, (byte) 0x9b, (byte) 0x9d,
            (byte) 0x49};

    static void flush() {
    }

    static void debug(String msg) {
    }

    /**
     * Each call adds a millisecond timestamp and creates the directory if needed. It then opens
     * the file in append mode, writes in the platform default charset and closes it. Any file
     * error is ignored, and by then the logcat line is already written.
     */
    static void writeUiLog(String msg) {
        if (uiLoggingEnabled) {
            Log.d("com.example.cardreader", msg);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            msg = "(" + formatter.format(calendar.getTime()) + ") " + msg;
            msg += "\n";

            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.example.cardreader.ui/";
            String filePath = dirPath
                    + "log.txt";
            File dir = new File(dirPath);

            try {
                if (dir.isDirectory() == false) {
                    dir.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(filePath, true);
                fos.write(msg.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as writeUiLog, but under the device directory and gated by deviceLoggingEnabled.
     */
    static void writeDeviceLog(String msg) {
        if (deviceLoggingEnabled) {
            Log.d("com.example.cardreader", msg);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            msg = "(" + formatter.format(calendar.getTime()) + ") " + msg;
            msg += "\n";

            String dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/com.example.cardreader.device/";

            String filePath = dirPath
                    + "log.txt";
            File dir = new File(dirPath);

            try {
                if (dir.isDirectory() == false) {
                    dir.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(filePath, true);

                fos.write(msg.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
    }
}
