/*
 * Runs an operation whose arguments come from a map, with "method" naming the call, and records
 * its outcome in an inner MapResult instead of replying at once. Afterwards the caller turns that
 * record into a reply: sendError passes it to a channel result, while addError and addSuccess
 * append an error or success map to a batch list unless noResult is set.
 */
package app.galnerio.operation;

import app.galnerio.operation.OperationResult;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Internal class
public class MapOperation extends OperationBase {
  final Map<String, Object> arguments;
  final boolean noResult;
  /**
   * Receives the success and error calls that OperationBase routes through getSink.
   */
  final MapResult result = new MapResult();

  public MapOperation(Map<String, Object> arguments, boolean noResult) {
    this.arguments = arguments;
    this.noResult = noResult;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getArgument(String key) {
    return (T) arguments.get(key);
  }

  @Override
  public boolean getNoResult() {
    return noResult;
  }

  @Override
  public OperationResult getSink() {
    return result;
  }

  public String getMethod() {
    return (String) arguments.get("method");
  }

  public Map<String, Object> toErrorMap() {
    // Shape: {"error": {"code": ..., "message": ..., "data": ...}}, with null for any field error
    // never set.
    Map<String, Object> errorMap = new HashMap<>();
    Map<String, Object> details = new HashMap<>();
    details.put("code", result.code);
    details.put("message", result.message);
    details.put("data", result.details);
    errorMap.put("error", details);
    return errorMap;
  }

  public Map<String, Object> toSuccessMap() {
    Map<String, Object> successMap = new HashMap<>();
    successMap.put("result", result.result);
    return successMap;
  }

  public void sendError(MethodChannel.Result reply) {
    reply.error(result.code, result.message, result.details);
  }

  /**
   * Added only when noResult is false. The same rule applies in addSuccess.
   */
  public void addError(List<Map<String, Object>> results) {
    if (!getNoResult()) {
      results.add(toErrorMap());
    }
  }

  public void addSuccess(List<Map<String, Object>> results) {
    if (!getNoResult()) {
      results.add(toSuccessMap());
    }
  }

  public class MapResult implements OperationResult {
    /**
     * Fields stay null until success or error sets them; both may be set on the same object.
     */
    Object result;
    String message;
    String code;
    Object details;

    @Override
    public void error(String code, String message, Object details) {
      this.code = code;
      this.message = message;
      this.details = details;
    }

    @Override
    public void success(Object result) {
      this.result = result;
    }
  }
}
