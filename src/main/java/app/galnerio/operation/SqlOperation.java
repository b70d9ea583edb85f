package app.galnerio.operation;

import app.galnerio.SqlCommand;
import app.galnerio.operation.b_2;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs one SQL command. Results go straight to the callback.
 */
public class SqlOperation extends b_2 {

  private final MethodChannel.Result callback;
  private final SqlCommand sqlCommand;
  private final Boolean inTransaction;

  public SqlOperation(MethodChannel.Result callback, SqlCommand sqlCommand, Boolean inTransaction) {
    this.callback = callback;
    this.sqlCommand = sqlCommand;
    this.inTransaction = inTransaction;
  }

  @Override
  public void b(Object result) {
    callback.success(result);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T c(String key) {
    // Always null: this operation carries no named arguments.
    return null;
  }

  @Override
  public SqlCommand d() {
    return sqlCommand;
  }

  @Override
  public Boolean f() {
    // Boxed, so a null given at construction is returned as null.
    return inTransaction;
  }

  @Override
  public void a(String code, String message, Object data) {
    callback.error(code, message, data);
  }
}
