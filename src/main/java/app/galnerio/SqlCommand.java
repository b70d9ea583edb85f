/*
 * Holds an SQL string with positional arguments and converts those arguments for different uses:
 * strings for display and string binding, raw objects with integer lists turned into byte arrays,
 * and a form with integer arguments written into the SQL itself. equals compares byte-array
 * arguments by content and hashCode uses only the SQL.
 */
package app.galnerio;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Handle sql command
public class SqlCommand {
  private final String sql;
  private final List<Object> arguments;


  public SqlCommand(String sql, List<Object> arguments) {
    this.sql = sql;
    // A null list becomes an empty one, so the other methods can call size() and iterate without
    // null checks.
    this.arguments = arguments == null ? new ArrayList<>() : arguments;
  }

  /**
   * Rebuilds a map with stringified keys, recursing into nested maps and stringifying other
   * values, so {1: {2: 3}} becomes {"1": {"2": "3"}}.
   */
  private static Map<String, Object> convertMap(Map<Object, Object> map) {
    Map<String, Object> result = new HashMap<String, Object>();
    for (Map.Entry<Object, Object> entry : map.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Map) {
        @SuppressWarnings("unchecked")
        Map<Object, Object> mapValue = (Map<Object, Object>) value;
        value = convertMap(mapValue);
      } else {
        value = stringify(value);
      }
      result.put(stringify(entry.getKey()), value);
    }
    return result;
  }

  private String[] toStringArray(List<Object> originalArray) {
    return toStringList(originalArray).toArray(new String[0]);
  }

  private Object[] toRawArgs(List<Object> originalArray) {
    List<Object> rawArgs = new ArrayList<>();

    if (originalArray != null) {
      for (Object value : originalArray) {
        rawArgs.add(normalizeArg(value));
      }
    }

    return rawArgs.toArray(new Object[0]);
  }

  private List<String> toStringList(List<Object> originalArray) {
    List<String> stringArray = new ArrayList<>();

    if (originalArray != null) {
      for (Object value : originalArray) {
        stringArray.add(stringify(value));
      }
    }

    return stringArray;
  }

  /**
   * Null stays null; a byte array {1, -2} becomes "[1, -2]"; a map is printed after convertMap
   * gives it string keys; anything else uses toString.
   */
  private static String stringify(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof byte[]) {
      List<Object> data = new ArrayList<>();
      for (byte b : (byte[]) value) {
        data.add(Integer.valueOf(b));
      }
      return data.toString();
    } else if (value instanceof Map) {
      @SuppressWarnings("unchecked")
      Map<Object, Object> map = (Map<Object, Object>) value;
      return convertMap(map).toString();
    }
    return value.toString();
  }

  // A list argument is taken as a list of integers and turned into a byte array
  private static Object normalizeArg(Object value) {
    if (value == null) {
      return null;
    }
    if (Debug.verbose) {
      Log.d("Galnerio", "arg " + value.getClass().getCanonicalName() + " " + stringify(value));
    }
    // Each element is unboxed and narrowed with byteValue, so [1, 255] gives the bytes {1, -1}.
    if (value instanceof List<?>) {
      @SuppressWarnings("unchecked")
      List<Integer> list = ((List<Integer>) value);
      byte[] bytes = new byte[list.size()];
      for (int i = 0; i < list.size(); i++) {
        bytes[i] = list.get(i).byteValue();
      }
      value = bytes;
    }
    if (Debug.verbose) {
      Log.d("Galnerio", "arg " + value.getClass().getCanonicalName() + " " + stringify(value));
    }
    return value;
  }

  public String[] getArgumentsAsStrings() {
    return toStringArray(arguments);
  }

  public List<Object> getArguments() {
    return arguments;
  }

  public String getSql() {
    return sql;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SqlCommand)) {
      return false;
    }
    SqlCommand other = (SqlCommand) obj;

    if (sql != null) {
      if (!sql.equals(other.sql)) {
        return false;
      }
    } else if (other.sql != null) {
      return false;
    }

    if (arguments.size() != other.arguments.size()) {
      return false;
    }
    for (int i = 0; i < arguments.size(); i++) {
      // Only when both sides are byte arrays are they compared by content; otherwise
      // Objects.equals decides, so a byte array never equals a non-array value.
      if (!(arguments.get(i) instanceof byte[]) || !(other.arguments.get(i) instanceof byte[])) {
        if (!Objects.equals(arguments.get(i), other.arguments.get(i))) {
          return false;
        }
      } else {
        byte[] bytes = (byte[]) arguments.get(i);
        byte[] otherBytes = (byte[]) other.arguments.get(i);
        if (!Arrays.equals(bytes, otherBytes)) {
          return false;
        }
      }
    }
    return true;
  }

  public Object[] getRawArguments() {
    return toRawArgs(arguments);
  }

  @Override
  public int hashCode() {
    // Only the SQL is hashed; since equals also requires equal SQL, equal commands always share a
    // hash.
    return sql != null ? sql.hashCode() : 0;
  }

  /**
   * Writes Integer and Long arguments straight into the SQL and keeps the rest as arguments. For
   * "a = ? AND b = ?" with [5, "x"] the result is "a = 5 AND b = ?" with ["x"]. With no arguments,
   * or when any check below fails, the same object is returned.
   */
  public SqlCommand inlineArguments() {
    if (arguments.size() == 0) {
      return this;
    }
    StringBuilder sb = new StringBuilder();
    List<Object> args = new ArrayList<>();
    boolean fail = false;
    int length = sql.length();
    int count = 0;
    int argIndex = 0;
    for (int i = 0; i < length; i++) {
      char c = sql.charAt(i);
      if (c == '?') {
        // numbered placeholders are not inlined
        if (i + 1 < length && Character.isDigit(sql.charAt(i + 1))) {

          fail = true;
          break;
        }
        // Inline value
        count++;

        // More placeholders than arguments also leaves the command unchanged.
        if (argIndex >= arguments.size()) {
          fail = true;
          break;
        }
        Object argValue = arguments.get(argIndex++);
        if (argValue instanceof Integer || argValue instanceof Long) {
          sb.append(argValue.toString());
        } else {
          args.add(argValue);
          sb.append(c);
        }
      } else {
        sb.append(c);
      }
    }
    // Fewer placeholders than arguments leaves it unchanged as well: one ? with two arguments
    // gives count 1 against size 2.
    if (fail || count != arguments.size()) {
      return this;
    } else {
      return new SqlCommand(sb.toString(), args);
    }
  }

  @Override
  public String toString() {
    // The argument list is appended only when it is not empty, for example "SELECT ? [7]".
    return sql + (arguments != null && !arguments.isEmpty() ? " " + toStringList(arguments) : "");
  }

}
