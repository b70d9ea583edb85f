package fave.salon.fave_stylist;

/**
 * Callbacks for moving between the reader and payment screens.
 */
public interface ReaderCallbacks {
  /**
   * Shows the reader update screen.
   */
  void c();

  /**
   * Shows the terminal screen.
   */
  void d();

  /**
   * Shows the connected reader screen.
   */
  void showConnectedReader();

  /**
   * Shows the event screen for the given amount.
   */
  void h(int amount, String clientSecret);

  /**
   * Disconnects the reader and leaves the screen.
   */
  void exitTerminal();

  /**
   * Shows the payment screen.
   */
  void m();

  /**
   * Shows the discovery screen.
   */
  void showDiscovery(boolean isSimulated);
}
