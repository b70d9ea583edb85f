package app.galnerio.operation;

import app.galnerio.operation.g_2;
import i.a.d.a.h_2;
import i.a.d.a.i_2;

// Proxy call method and result
public class ProxyOperation extends OperationBase {
  final h_2 database;
  final CallbackSink sink;

  public ProxyOperation(h_2 database, i_2.d_2 result) {
    this.database = database;
    this.sink = new CallbackSink(result);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T c(String key) {
    // Arguments are read from the wrapped call. The cast is unchecked.
    return (T) database.a(key);
  }

  @Override
  public g_2 getSink() {
    return sink;
  }

  /**
   * Passes each result and error to the reply unchanged.
   */
  class CallbackSink implements g_2 {
    final i_2.d_2 callback;

    CallbackSink(i_2.d_2 callback) {
      this.callback = callback;
    }

    @Override
    public void b(Object result) {
      callback.b(result);
    }

    @Override
    public void a(String code, String message, Object data) {
      callback.a(code, message, data);
    }
  }
}
