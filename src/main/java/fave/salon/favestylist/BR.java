package fave.salon.favestylist;

/**
 * Ids of the data-binding variables, the values the bindings pass to notifyPropertyChanged.
 */
public class BR {
  /**
   * Each id must differ from the others, since notifyPropertyChanged tells the variables apart by
   * it.
   */
  public static final int presenter = 1;
  public static final int cardReader = 2;
  public static final int model = 3;
}
