// Stand-in for the Flutter engine's application class (FlutterApplication), which the Flutter host
// provides and which cannot run here: a plain Application that the app's Application extends.
package i.a.c;

import android.app.Application;

public class a_2 extends Application {}
