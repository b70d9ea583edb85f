/*
 * Writes debug messages to Logcat and appends them to log.txt in a fixed directory on external
 * storage, and can delete that directory's files. Each method does nothing unless its static flag
 * is set. File failures inside the try blocks are swallowed, so a failed write or delete does not
 * reach the caller.
 */
package audio.bluetooth;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DebugLog {
  /**
   * Gates deleteLogFiles and appendLog; it starts false and is assigned nowhere in this class.
   */
  private static boolean fileLogEnabled;

  /**
   * Gates appendPlainLog only.
   */
  private static boolean verboseLogEnabled;

  static final byte[] EMPTY_BYTES = new byte[0];

  static void deleteLogFiles() {
    if (fileLogEnabled) {
      String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
      File file = null;
      try {
        file = new File(storage + "/Android/data/com.bbpos.bbdevice/");
        // listFiles returns null when the directory is missing or unreadable; reading its length
        // then throws, and the catch below ends the method with nothing deleted.
        File[] logFiles = file.listFiles();
        int i = logFiles.length;
        for (int b = 0; b < i; b++) {
          File logFile = logFiles[b];
          logFile.delete();
        }
      } catch (Exception exception) {}
    }
  }

  static void appendLog(String message) {
    if (fileLogEnabled) {
      Log.d("com.stripe.bbpos", message);
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Example: the message ready produces one line of the form (yyyy-MM-dd HH:mm:ss) ready
      // followed by a newline.
      String line = "(" + simpleDateFormat.format(calendar.getTime()) + ") " + message + "\n";
      String directory = Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/Android/data/com.bbpos.bbdevice/";
      try {
        File file = new File(directory);
        if (!file.isDirectory())
          file.mkdirs();
        // Opening with append set to true adds to the existing file rather than truncating it; the
        // mkdirs call above creates the directory on first use.
        FileOutputStream fileOutputStream = new FileOutputStream(directory + "log.txt", true);
        fileOutputStream.write(line.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      } catch (Exception exception) {}
    }
  }

  static void appendPlainLog(String message) {
    // Same write path as appendLog, but gated by verboseLogEnabled and with a different timestamp
    // pattern.
    if (verboseLogEnabled) {
      Log.d("com.stripe.bbpos", message);
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
      String line = "(" + simpleDateFormat.format(calendar.getTime()) + ") " + message + "\n";
      String directory = Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/Android/data/com.bbpos.bbdevice/";
      try {
        File file = new File(directory);
        if (!file.isDirectory())
          file.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(directory + "log.txt", true);
        fileOutputStream.write(line.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      } catch (Exception exception) {}
    }
  }
}
