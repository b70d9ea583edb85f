package audio.bluetooth;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DebugLog {
  private static boolean fileLogEnabled;

  private static boolean verboseLogEnabled;

  static final byte[] EMPTY_BYTES = new byte[0];

  static void deleteLogFiles() {
    if (fileLogEnabled) {
      String str = Environment.getExternalStorageDirectory().getAbsolutePath();
      File file = null;
      try {
        file = new File(str + "/Android/data/com.bbpos.bbdevice/");
        File[] arrayOfFile = file.listFiles();
        int i = arrayOfFile.length;
        for (int b = 0; b < i; b++) {
          File file1 = arrayOfFile[b];
          file1.delete();
        }
      } catch (Exception exception) {}
    }
  }

  static void appendLog(String paramString) {
    if (fileLogEnabled) {
      Log.d("com.stripe.bbpos", paramString);
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String str1 = "(" + simpleDateFormat.format(calendar.getTime()) + ") " + paramString + "\n";
      String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/Android/data/com.bbpos.bbdevice/";
      try {
        File file = new File(str2);
        if (!file.isDirectory())
          file.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(str2 + "log.txt", true);
        fileOutputStream.write(str1.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      } catch (Exception exception) {}
    }
  }

  static void appendPlainLog(String paramString) {
    if (verboseLogEnabled) {
      Log.d("com.stripe.bbpos", paramString);
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
      String str1 = "(" + simpleDateFormat.format(calendar.getTime()) + ") " + paramString + "\n";
      String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/Android/data/com.bbpos.bbdevice/";
      try {
        File file = new File(str2);
        if (!file.isDirectory())
          file.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(str2 + "log.txt", true);
        fileOutputStream.write(str1.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      } catch (Exception exception) {}
    }
  }
}
