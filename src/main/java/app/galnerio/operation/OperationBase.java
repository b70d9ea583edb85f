package app.galnerio.operation;

import app.galnerio.operation.Operation;
import app.galnerio.operation.OperationResult;

/**
 * Forwards success and error to the sink each subclass returns from getSink, so a subclass only
 * decides where results go.
 */
public abstract class OperationBase extends Operation {
  abstract protected OperationResult getSink();

  @Override
  public void success(Object result) {
    getSink().success(result);
  }

  @Override
  public void error(String code, String message, Object data) {
    getSink().error(code, message, data);
  }
}
