package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.stripe.bbpos.bbdevice001.Device;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/**
 * The program's start: the host side under Robolectric. It starts the stand-in server, opens the app's
 * screens with the extras the Flutter side passes, performs the given steps the way a user does and,
 * after each, prints the texts on screen and saves a PNG of the window; at the end it prints the
 * result of each screen that finished and the payment intents the stand-in server holds. Not a test: run it with
 * {@code mvn -B -o -q test -Dtest=Start -Dsteps="<step>; <step>; ..."} (or {@code -Dscript=<file>}).
 *
 * <p>Steps (values with spaces in double quotes):
 * <ul>
 *   <li>{@code open <Activity> [key=value | key:int=7 | key:double=4.5 | key:bool=true]...} start a screen
 *       of {@code fave.salon.fave_stylist} with those extras
 *   <li>{@code pref <file> <key>=<value>} a value the Flutter side saved in its shared preferences
 *   <li>{@code reader <name>} a stand-in card reader with that name in Bluetooth range
 *   <li>{@code card <number> [swipe]} a card inserted into (or swiped through) the stand-in reader
 *   <li>{@code permission grant|deny} answer the permission request (or set it before opening)
 *   <li>{@code location on|off} switch location services; coming back from the settings screen resumes
 *   <li>{@code tap <view id | "text">} click a view by id name, or the view showing that text
 *   <li>{@code choose <n | "text">} pick item n (from 0) or the item or button with that text in the dialog
 *   <li>{@code type <view id> "text"} type text into a field
 *   <li>{@code wait ["text"] [seconds]} let the app work until that text shows (default: 2 s of work)
 *   <li>{@code back} press Back
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  /**
   * Prefix for the class names in "open". Resource ids live under the different package RES.
   */
  private static final String APP = "fave.salon.fave_stylist.";
  private static final String RES = "fave.salon.favestylist";

  /**
   * Static, so every class in the JVM that calls startStandIns shares one server.
   */
  private static StandInServer server;
  private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
  private final File shots = new File(System.getProperty("shots", "target/start"));
  private Application app;
  private int stepNumber;

  @Test
  public void run() throws Exception {
    String script = System.getProperty("script");
    // A script file takes precedence over -Dsteps; with neither, the run has no steps.
    String steps = script != null ? new String(Files.readAllBytes(Paths.get(script))) : System.getProperty("steps", "");
    Exception failed = null;
    app = RuntimeEnvironment.getApplication();
    shots.mkdirs();
    startStandIns();
    // Steps end at ';' or a newline. Blank steps and those starting with "#" are skipped and not
    // numbered.
    for (String step : steps.split("[;\n]")) {
      List<String> words = words(step.trim());
      if (words.isEmpty() || words.get(0).startsWith("#")) continue;
      System.out.println("== " + (++stepNumber) + ". " + step.trim());
      try {
        perform(words);
      } catch (Exception e) {
        // The first failing step stops the run. The finally block still settles and reports it,
        // and the failure is rethrown only after the results are printed.
        failed = e;
        System.out.println("  step failed: " + e);
        break;
      } finally {
        settle(300);
        report(words.get(0));
      }
    }
    for (ActivityController<? extends Activity> screen : screens) {
      Activity activity = screen.get();
      // Only finished screens have a result to print.
      if (!activity.isFinishing()) continue;
      ShadowActivity shadow = shadowOf(activity);
      int code = shadow.getResultCode();
      String name = code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : "" + code;
      System.out.println("result " + activity.getClass().getSimpleName() + ": " + name + " " + extras(shadow.getResultIntent()));
    }
    for (com.google.gson.JsonObject intent : server.paymentIntents()) {
      System.out.println("stand-in server: payment intent " + intent.get("id").getAsString() + " amount " + intent.get("amount")
          + " received " + intent.get("amount_received") + " status " + intent.get("status").getAsString());
    }
    if (failed != null) throw failed;
  }

  /** Starts the stand-in server and points every server URL the code names at it. */
  public static StandInServer startStandIns() throws java.io.IOException {
    // Only the first call starts a server. Later calls return it and leave the properties as they
    // are.
    if (server == null) {
      server = StandInServer.start(0);
      // These must be set before a screen opens, so the app's URLs point at this server.
      for (String property : new String[] {"api.base.url", "backend.base.url", "requester.base.url", "events.base.url"}) {
        System.setProperty(property, server.url());
      }
    }
    return server;
  }

  /**
   * A stand-in card reader with this name in Bluetooth range: it advertises the readers' service
   * (0xFFA0) and its name, and every scan whose filter it matches finds it.
   */
  public static void readerInRange(String name) {
    Device.READER.name = name;
    Device.READER.setInRange(true);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The address is "00:11:" plus the four bytes of the name's hash, so the same name always
    // gives the same device. A hash of 0x1A2B3C4D gives "00:11:1A:2B:3C:4D".
    int hash = name.hashCode();
    BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:%02X:%02X:%02X:%02X",
        (hash >> 24) & 0xff, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff));
    shadowOf(device).setName(name);
    byte[] bytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    // Six fixed bytes, then the UTF-8 name: a 9-byte name makes 15 bytes.
    byte[] advertised = new byte[6 + bytes.length];
    System.arraycopy(new byte[] {3, 0x03, (byte) 0xA0, (byte) 0xFF, (byte) (bytes.length + 1), 0x09}, 0, advertised, 0, 6);
    System.arraycopy(bytes, 0, advertised, 6, bytes.length);
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
        new ScanResult(device, ScanRecord.parseFromBytes(advertised), -50, SystemClock.elapsedRealtimeNanos()));
  }

  private void perform(List<String> w) throws Exception {
    String verb = w.get(0);
    String arg = w.size() > 1 ? w.get(1) : "";
    switch (verb) {
      case "open": {
        // The class is APP plus the argument, e.g. "open PaymentActivity" starts
        // fave.salon.fave_stylist.PaymentActivity.
        Intent intent = new Intent(app, Class.forName(APP + arg));
        for (String extra : w.subList(2, w.size())) putExtra(intent, extra);
        ActivityController<? extends Activity> screen =
            Robolectric.buildActivity(Class.forName(APP + arg).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        break;
      }
      case "pref": {
        // Split at the first '=' only, so the value may hold '='. A missing '=' throws and fails
        // the step.
        String[] kv = w.get(2).split("=", 2);
        app.getSharedPreferences(arg, Context.MODE_PRIVATE).edit().putString(kv[0], kv[1]).commit();
        break;
      }
      case "reader":
        readerInRange(arg);
        break;
      case "card":
        // The card is inserted unless the step holds the word "swipe".
        Device.READER.presentCard(new Device.Card(arg, "2812", "STYLIST/CARD", !w.contains("swipe")));
        break;
      case "permission":
        answerPermissions(arg.equals("grant"));
        break;
      case "location":
        switchLocation(arg.equals("on"));
        break;
      case "tap":
        find(arg).performClick();
        break;
      case "choose":
        choose(arg);
        break;
      case "type":
        ((EditText) find(arg)).setText(w.get(2));
        break;
      case "wait":
        waitFor(w);
        break;
      case "back":
        current().onBackPressed();
        break;
      default:
        throw new IllegalArgumentException("unknown step: " + verb);
    }
  }

  private static void putExtra(Intent intent, String extra) {
    // "client_id:int=7" gives key client_id, type int, value 7, and "access_token=tok" gives a
    // string. The key can hold neither ':' nor '='.
    Matcher m = Pattern.compile("([^:=]+)(?::(\\w+))?=(.*)").matcher(extra);
    if (!m.matches()) throw new IllegalArgumentException("extra must be key[:type]=value: " + extra);
    String type = m.group(2) == null ? "string" : m.group(2);
    String key = m.group(1), value = m.group(3);
    switch (type) {
      case "int": intent.putExtra(key, Integer.parseInt(value)); break;
      case "double": intent.putExtra(key, Double.parseDouble(value)); break;
      // Anything but "true", in any case, becomes false.
      case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
      // Unknown types such as "long" fall through to a string extra.
      default: intent.putExtra(key, value);
    }
  }

  private Activity current() {
    // The most recently opened screen that is not finishing.
    for (int i = screens.size() - 1; i >= 0; i--) {
      if (!screens.get(i).get().isFinishing()) return screens.get(i).get();
    }
    throw new IllegalStateException("no screen is open");
  }

  private ActivityController<? extends Activity> currentController() {
    Activity activity = current();
    for (ActivityController<? extends Activity> c : screens) if (c.get() == activity) return c;
    throw new IllegalStateException();
  }

  /** Answers the last permission request of the current screen, or sets the permissions beforehand. */
  private void answerPermissions(boolean grant) {
    String[] all = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    ShadowActivity.PermissionsRequest request = null;
    // Takes the last request of the newest non-finishing screen that has one.
    for (int i = screens.size() - 1; i >= 0 && request == null; i--) {
      if (!screens.get(i).get().isFinishing()) request = shadowOf(screens.get(i).get()).getLastRequestedPermission();
    }
    String[] asked = request != null ? request.requestedPermissions : all;
    if (grant) shadowOf(app).grantPermissions(asked);
    else shadowOf(app).denyPermissions(asked);
    // With no pending request, the permissions are only set, ready for the next screen that asks.
    if (request == null) return;
    int[] results = new int[asked.length];
    java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    current().onRequestPermissionsResult(request.requestCode, asked, results);
  }

  /** Location on or off; a screen that sent the user to the location settings is resumed, as on return. */
  private void switchLocation(boolean on) {
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setLocationEnabled(on);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    if (screens.isEmpty()) return;
    // Peeking leaves other started intents in place unless the next one is the settings screen.
    Intent started = shadowOf(current()).peekNextStartedActivity();
    if (started != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction())) {
      shadowOf(current()).getNextStartedActivity();
      currentController().pause().stop().restart().start().resume();
    }
  }

  private void choose(String what) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog is showing");
    ListView list = findList(dialog.getWindow().getDecorView());
    if (list != null) {
      int index = -1;
      // An all-digit choice is an index and is never matched against item texts.
      if (what.matches("\\d+")) index = Integer.parseInt(what);
      for (int i = 0; index < 0 && i < list.getCount(); i++) {
        if (String.valueOf(list.getItemAtPosition(i)).equals(what)) index = i;
      }
      if (index >= 0) {
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        return;
      }
    }
    // With no list, or no matching item, the dialog's buttons are searched by text, ignoring case.
    View button = findByText(dialog.getWindow().getDecorView(), what);
    if (button == null) throw new IllegalArgumentException("the dialog has no choice " + what);
    button.performClick();
  }

  private static ListView findList(View view) {
    // Depth-first: the first shown ListView wins.
    if (view instanceof ListView && view.isShown()) return (ListView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  /** A view of the showing dialog or else of the current screen, by id name or by the text it shows. */
  private View find(String what) {
    List<View> roots = new ArrayList<>();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog is searched before the screen underneath it.
    if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
    roots.add(current().getWindow().getDecorView());
    // getIdentifier gives 0 when the app has no id of that name, and the word is then matched as
    // text.
    int id = app.getResources().getIdentifier(what, "id", RES);
    for (View root : roots) {
      View view = id != 0 ? root.findViewById(id) : findByText(root, what);
      if (view != null && view.isShown()) return view;
    }
    throw new IllegalArgumentException("nothing on screen is " + what);
  }

  /** The clickable view that shows the text, or holds a view that does. */
  private static View findByText(View view, String text) {
    if (!view.isShown()) return null;
    if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
      View target = view;
      while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
      return target.isClickable() ? target : view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findByText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private void waitFor(List<String> w) {
    // "wait" settles 2 s and "wait 5" settles 5 s. wait "Done" polls up to 60 s, and wait "Done"
    // 10 up to 10 s. An all-digit text counts as seconds.
    String text = w.size() > 1 && !w.get(1).matches("\\d+") ? w.get(1) : null;
    String last = w.get(w.size() - 1);
    long seconds = last.matches("\\d+") ? Long.parseLong(last) : text == null ? 2 : 60;
    if (text == null) {
      settle(seconds * 1000);
      return;
    }
    long end = System.currentTimeMillis() + seconds * 1000;
    // Matches a substring of the whole dump, ids included, so part of a text also counts.
    while (!texts().contains(text)) {
      if (System.currentTimeMillis() > end) {
        // A missed text is only printed; the run goes on.
        System.out.println("  (\"" + text + "\" did not show within " + seconds + " s)");
        return;
      }
      settle(100);
    }
  }

  /** Runs the main thread's queue while the app's other threads work, for the given time. */
  private static void settle(long millis) {
    long end = System.currentTimeMillis() + millis;
    // Idles at least once even for 0 ms, and once more after the loop for work posted during the
    // last sleep.
    do {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // Keeps the interrupt flag set and stops settling.
        Thread.currentThread().interrupt();
        return;
      }
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<View> windows() {
    List<View> roots = new ArrayList<>();
    for (ActivityController<? extends Activity> screen : screens) {
      if (!screen.get().isFinishing()) roots.add(screen.get().getWindow().getDecorView());
    }
    // Only the topmost open screen is kept, with any showing dialog drawn over it.
    if (!roots.isEmpty()) roots = roots.subList(roots.size() - 1, roots.size());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
    return roots;
  }

  private String texts() {
    StringBuilder out = new StringBuilder();
    for (View root : windows()) collectTexts(root, out);
    return out.toString();
  }

  private void collectTexts(View view, StringBuilder out) {
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String id = view.getId() > 0 ? idName(view.getId()) : null;
      out.append("  ").append(id != null ? "[" + id + "] " : "").append(((TextView) view).getText()).append('\n');
    }
    // A list with items but no laid-out children prints its adapter items by index, the same index
    // "choose" takes.
    if (view instanceof AdapterView && ((ViewGroup) view).getChildCount() == 0) {
      AdapterView<?> list = (AdapterView<?>) view;
      for (int i = 0; i < list.getCount(); i++) out.append("  (").append(i).append(") ").append(list.getItemAtPosition(i)).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
  }

  private String idName(int id) {
    try {
      String name = app.getResources().getResourceEntryName(id);
      // Framework and library ids print without a name. Ids that cannot be resolved throw, and
      // give null.
      return app.getResources().getResourcePackageName(id).equals(RES) ? name : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  private void report(String verb) throws Exception {
    List<View> roots = windows();
    if (roots.isEmpty()) {
      System.out.println("  (no screen open)");
      return;
    }
    System.out.print(texts());
    View base = roots.get(0);
    // At least 1×1, since a bitmap cannot have zero size. The first root sets the size.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View root : roots) {
      canvas.save();
      // Smaller windows, such as a dialog, are centred over the screen.
      canvas.translate(Math.max(0, (base.getWidth() - root.getWidth()) / 2f), Math.max(0, (base.getHeight() - root.getHeight()) / 2f));
      root.draw(canvas);
      canvas.restore();
    }
    // Named by step number and verb, e.g. "03-tap.png". A later run overwrites files with the same
    // name.
    File png = new File(shots, String.format("%02d-%s.png", stepNumber, verb));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  png " + png.getPath());
  }

  private static String extras(Intent intent) {
    if (intent == null || intent.getExtras() == null) return "{}";
    Bundle extras = intent.getExtras();
    StringBuilder out = new StringBuilder("{");
    // Sorted keys keep the printed result the same from run to run.
    for (String key : new java.util.TreeSet<>(extras.keySet())) {
      out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
    }
    return out.append('}').toString();
  }

  private static List<String> words(String step) {
    List<String> words = new ArrayList<>();
    // A double-quoted part is one word without its quotes. An unclosed quote stays part of a plain
    // word.
    Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(step);
    while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
    return words;
  }
}
