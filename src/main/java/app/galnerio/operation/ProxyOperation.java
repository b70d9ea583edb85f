/*
 * Operation that reads its arguments from a Flutter MethodCall and passes each success or error
 * straight to that call's MethodChannel.Result through a CallbackSink. Nothing is stored; each
 * reply reaches the channel as soon as it is made.
 */
package app.galnerio.operation;

import app.galnerio.operation.OperationResult;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

// Proxy call method and result
public class ProxyOperation extends OperationBase {
  final MethodCall call;
  final CallbackSink sink;

  public ProxyOperation(MethodCall call, MethodChannel.Result result) {
    this.call = call;
    this.sink = new CallbackSink(result);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getArgument(String key) {
    // Gives null for keys missing from the call; the cast is unchecked, so a wrong T fails only
    // where the value is used.
    return (T) call.argument(key);
  }

  @Override
  public OperationResult getSink() {
    return sink;
  }

  class CallbackSink implements OperationResult {
    final MethodChannel.Result callback;

    CallbackSink(MethodChannel.Result callback) {
      this.callback = callback;
    }

    @Override
    public void success(Object result) {
      callback.success(result);
    }

    @Override
    public void error(String code, String message, Object data) {
      callback.error(code, message, data);
    }
  }
}
