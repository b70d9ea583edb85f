package app.galnerio.operation;

/** Where an operation's outcome goes: b a success, a an error. */
public interface g_2 {
  void a(String code, String message, Object details);

  void b(Object result);
}
