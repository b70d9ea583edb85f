package app.galnerio.operation;

/** Where an operation's outcome goes: a success or an error. */
public interface OperationResult {
  /**
   * run passes the failing command's text as details on SQL errors.
   */
  void error(String code, String message, Object details);

  void success(Object result);
}
