package fave.salon.fave_stylist;

/**
 * Callbacks for moving between the reader and payment screens.
 */
public interface ReaderCallbacks {
  /**
   * Shows the reader update screen.
   */
  void showUpdateReader();

  /**
   * Shows the terminal screen.
   */
  void showTerminal();

  /**
   * Shows the connected reader screen.
   */
  void showConnectedReader();

  /**
   * Shows the event screen for the given amount.
   */
  void startPayment(int amount, String currency);

  /**
   * Disconnects the reader and leaves the screen.
   */
  void exitTerminal();

  /**
   * Shows the payment screen.
   */
  void showPayment();

  /**
   * Shows the discovery screen.
   */
  void showDiscovery(boolean isSimulated);
}
