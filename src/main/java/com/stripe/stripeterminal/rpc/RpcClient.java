/*
 * Sends an RpcRequest as an HTTP POST through OkHttp and decodes the JSON reply into an
 * RpcResponse with the shared Gson converter. Both call and send go through execute, which turns
 * each failure into a TerminalException. An IOException while sending becomes REQUEST_TIMED_OUT, a
 * missing body or unsuccessful status becomes STRIPE_API_ERROR, and malformed or unreadable JSON
 * becomes STRIPE_API_RESPONSE_DECODING_ERROR. The encoder is handed to the request, which uses it
 * to transform its parameter JSON before sending.
 */
package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.GsonHolder;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.devicemodel.StringTransformer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class RpcClient {
  private final OkHttpClient client;
  private final StringTransformer encoder;

  public final RpcResponse call(RpcRequest request) throws TerminalException {
    return this.execute(request);
  }

  /**
   * Unlike call, send is not final, so a subclass may override it; here both run the same execute
   * path.
   */
  public RpcResponse send(RpcRequest request) throws TerminalException {
    return this.execute(request);
  }

  private final RpcResponse execute(RpcRequest request) throws TerminalException {
    Response response;
    try {
      response = this.client.newCall(request.toHttpRequest(this.encoder)).execute();
    } catch (IOException e) {
      // Every IOException raised while executing the call is reported with this timeout code,
      // whatever its actual cause.
      throw new TerminalException(TerminalException.ErrorCode.REQUEST_TIMED_OUT, "RPC request timed out.", null, 4, null);
    }

    try {
      if (response.body() == null) {
        throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_ERROR, "Empty response received.", null, 4, null);
      }

      // isSuccessful holds for status codes 200 to 299; closing the response releases its
      // connection before the error propagates.
      if (!response.isSuccessful()) {
        response.close();
        throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_ERROR, "RPC request failed", null, 4, null);
      }

      Gson converter = GsonHolder.INSTANCE.getSharedConverter();
      ResponseBody body = response.body();
      // body.string() reads the whole body into memory; an IOException during that read is caught
      // below and reported as a decoding error.
      return (RpcResponse) converter.fromJson(body.string(), RpcResponse.class);
    } catch (JsonParseException e) {
      throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR, "Failed to decode RPC response.", null, 4, null);
    } catch (IOException e) {
      throw new TerminalException(TerminalException.ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR, "Failed to decode RPC response.", null, 4, null);
    }
  }

  public RpcClient(OkHttpClient client, StringTransformer encoder) {
    this.client = client;
    this.encoder = encoder;
  }
}
