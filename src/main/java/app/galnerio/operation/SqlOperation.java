package app.galnerio.operation;

import app.galnerio.SqlCommand;
import app.galnerio.operation.b_2;
import i.a.d.a.i_2;

/**
 * Runs one SQL command. Results go straight to the callback.
 */
public class SqlOperation extends b_2 {

  private final i_2.d_2 callback;
  private final SqlCommand sqlCommand;
  private final Boolean inTransaction;

  public SqlOperation(i_2.d_2 callback, SqlCommand sqlCommand, Boolean inTransaction) {
    this.callback = callback;
    this.sqlCommand = sqlCommand;
    this.inTransaction = inTransaction;
  }

  @Override
  public void b(Object result) {
    callback.b(result);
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
    callback.a(code, message, data);
  }
}
