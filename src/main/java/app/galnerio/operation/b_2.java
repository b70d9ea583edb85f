package app.galnerio.operation;

import app.galnerio.SqlCommand;

import java.util.List;

/**
 * One operation of the plugin: its named arguments (c), the SQL command they hold (d, from "sql"
 * and "arguments"), the "noResult" flag (e) and the "inTransaction" flag (f).
 */
public abstract class b_2 implements g_2 {
  public abstract <T> T c(String key);

  public boolean e() {
    return Boolean.TRUE.equals(c("noResult"));
  }

  public SqlCommand d() {
    String sql = c("sql");
    List<Object> arguments = c("arguments");
    return new SqlCommand(sql, arguments);
  }

  public Boolean f() {
    return c("inTransaction");
  }
}
