package e.i.a.e;

/** Debug switch of the SQLite plugin: when on, SqlCommand logs each argument it binds. */
public class a_2 {
  public static boolean c;
}
