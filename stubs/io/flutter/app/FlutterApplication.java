// Stand-in for the Flutter engine's application class (FlutterApplication), which the Flutter host
// provides and which cannot run here: a plain Application that the app's Application extends.
package io.flutter.app;

import android.app.Application;

/**
 * Flutter's class starts engine loading in onCreate; this one does nothing.
 */
public class FlutterApplication extends Application {}
