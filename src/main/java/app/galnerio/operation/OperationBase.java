package app.galnerio.operation;

import app.galnerio.operation.b_2;
import app.galnerio.operation.g_2;

/**
 * Forwards both success and error results to the sink the subclass returns.
 */
public abstract class OperationBase extends b_2 {
  abstract protected g_2 getSink();

  @Override
  public void b(Object result) {
    getSink().b(result);
  }

  @Override
  public void a(String code, String message, Object data) {
    getSink().a(code, message, data);
  }
}
