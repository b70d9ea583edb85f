package fave.salon.fave_stylist;

import com.stripe.stripeterminal.TerminalLifecycleObserver;

import i.a.c.a_2;

public final class StripeTerminalApplication extends a_2 {
  private final TerminalLifecycleObserver lifecycleObserver = TerminalLifecycleObserver.Companion.getInstance();

  @Override
  public void onCreate() {
    super.onCreate();
    // Registered in onCreate so the observer sees every activity from launch on.
    registerActivityLifecycleCallbacks(lifecycleObserver);
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Trim levels are forwarded after the default handling.
    lifecycleObserver.onTrimMemory(level, this);
  }
}
