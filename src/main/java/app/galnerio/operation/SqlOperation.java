package app.galnerio.operation;

import app.galnerio.SqlCommand;
import app.galnerio.operation.Operation;
import io.flutter.plugin.common.MethodChannel;

/**
 * Operation built around an SqlCommand and a transaction flag, reporting success and errors
 * directly to a MethodChannel.Result.
 */
public class SqlOperation extends Operation {

  private final MethodChannel.Result callback;
  private final SqlCommand sqlCommand;
  /**
   * Boxed, so it can hold null as well as true or false.
   */
  private final Boolean inTransaction;

  public SqlOperation(MethodChannel.Result callback, SqlCommand sqlCommand, Boolean inTransaction) {
    this.callback = callback;
    this.sqlCommand = sqlCommand;
    this.inTransaction = inTransaction;
  }

  @Override
  public void success(Object result) {
    callback.success(result);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getArgument(String key) {
    // There is no argument map; every key gives null, so the SQL and flag are read through
    // getSqlCommand and getInTransaction.
    return null;
  }

  @Override
  public SqlCommand getSqlCommand() {
    return sqlCommand;
  }

  @Override
  public Boolean getInTransaction() {
    return inTransaction;
  }

  @Override
  public void error(String code, String message, Object data) {
    callback.error(code, message, data);
  }
}
