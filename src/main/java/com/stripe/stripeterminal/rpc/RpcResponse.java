/*
 * Holds a decoded RPC reply, mapping only the rpc_error_code key, into an enum of outcome codes.
 */
package com.stripe.stripeterminal.rpc;

import com.google.gson.annotations.SerializedName;

public final class RpcResponse {
  @SerializedName("rpc_error_code")
  private RpcResponse.RpcErrorCode errorCode;

  public final RpcResponse.RpcErrorCode getErrorCode() {
    return this.errorCode;
  }

  /**
   * Gson matches the JSON string to a constant by name; a name not listed here leaves errorCode
   * null.
   */
  public static enum RpcErrorCode {
    UNKNOWN_RPC_ERROR,
    RPC_OK,
    RPC_ERROR,
    NETWORK_UNAVAILABLE,
    SERVER_UNRESOLVABLE,
    SERVER_UNREACHABLE,
    BAD_REQUEST,
    BAD_RESPONSE,
    TIMEOUT,
    RETRY,
    SERVER_BUSY;
  }
}
