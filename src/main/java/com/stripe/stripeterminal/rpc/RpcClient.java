package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.SharedHolder;
import com.stripe.stripeterminal.model.external.TerminalException;
import com.stripe.stripeterminal.devicemodel.StringTransformer;

import e.d.d.t;
import e.h.c.b0;
import e.h.c.g0;
import e.h.c.h0;

import java.io.IOException;

public class RpcClient {
  private final b0 client;
  private final StringTransformer encoder;

  /**
   * Both entry points share execute, so they fail in the same ways.
   */
  public final RpcResponse call(BasicRpcRequest request) throws TerminalException {
    return this.execute(request);
  }

  public RpcResponse send(RpcParamsRequest request) throws TerminalException {
    return this.execute(request);
  }

  /**
   * Any IOException while sending is reported as a timeout, whether or not a timeout was the
   * cause.
   */
  private final RpcResponse execute(RpcRequest request) throws TerminalException {
    g0 response;
    try {
      response = this.client.x(request.toHttpRequest(this.encoder)).i();
    } catch (IOException e) {
      throw new TerminalException(TerminalException.ErrorCode.REQUEST_TIMED_OUT, "RPC request timed out.", null, 4, null);
    }

    // A missing body is checked before the status, so an empty error response is reported as
    // "Empty response received." The success check then rejects any response that reports failure.
    try {
      if (response.a() == null) {
        throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_ERROR, "Empty response received.", null, 4, null);
      }

      if (!response.V()) {
        throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_ERROR, "RPC request failed", null, 4, null);
      }

      e.d.d.f_2 converter = SharedHolder.INSTANCE.getSharedConverter();
      h0 body = response.a();
      return (RpcResponse) converter.i(body.v(), RpcResponse.class);
    } catch (t e) {
      throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR, "Failed to decode RPC response.", null, 4, null);
    } catch (IOException e) {
      throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR, "Failed to decode RPC response.", null, 4, null);
    }
  }

  public RpcClient(b0 client, StringTransformer encoder) {
    this.client = client;
    this.encoder = encoder;
  }
}
