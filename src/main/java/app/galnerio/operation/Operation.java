package app.galnerio.operation;

import app.galnerio.SqlCommand;

import java.util.List;

/**
 * One operation of the plugin: its named arguments, the SQL command they hold (from "sql" and
 * "arguments"), the "noResult" flag and the "inTransaction" flag.
 */
public abstract class Operation implements OperationResult {
  /**
   * The caller picks the type; a mismatch shows as ClassCastException where the value is assigned.
   */
  public abstract <T> T getArgument(String key);

  public boolean getNoResult() {
    return Boolean.TRUE.equals(getArgument("noResult"));
  }

  public SqlCommand getSqlCommand() {
    String sql = getArgument("sql");
    List<Object> arguments = getArgument("arguments");
    return new SqlCommand(sql, arguments);
  }

  /**
   * Null when the argument is absent, unlike getNoResult, which gives false.
   */
  public Boolean getInTransaction() {
    return getArgument("inTransaction");
  }
}
