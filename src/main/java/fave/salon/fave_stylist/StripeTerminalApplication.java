/*
 * Ties the Stripe Terminal lifecycle observer to the app: it is registered for every activity's
 * lifecycle events and given each memory-trim signal the application receives.
 */
package fave.salon.fave_stylist;

import com.stripe.stripeterminal.TerminalLifecycleObserver;

import io.flutter.app.FlutterApplication;

public final class StripeTerminalApplication extends FlutterApplication {
  /**
   * One shared observer taken from the SDK's companion object.
   */
  private final TerminalLifecycleObserver lifecycleObserver = TerminalLifecycleObserver.Companion.getInstance();

  @Override
  public void onCreate() {
    super.onCreate();
    registerActivityLifecycleCallbacks(lifecycleObserver);
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    lifecycleObserver.onTrimMemory(level, this);
  }
}
