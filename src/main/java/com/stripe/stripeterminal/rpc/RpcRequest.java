/*
 * Base for RPC calls: a subclass supplies its parameters through buildContent, and toHttpRequest
 * turns the request into an OkHttp POST. The parameters are serialised to JSON with the shared
 * Gson converter, passed through the encoder, and placed as a single string in an RpcPayload
 * envelope. The envelope also carries the request id, service, method, a fixed "STANDARD" request
 * type, client and device info derived from appInfo, and the session token. The envelope itself is
 * then serialised to JSON as the body.
 */
package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.GsonHolder;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.ClientInfo;
import com.stripe.stripeterminal.devicemodel.DeviceInfo;
import com.stripe.stripeterminal.devicemodel.StringTransformer;

import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Objects;

public abstract class RpcRequest {
  private final String baseUrl;
  private final String service;
  private final String method;
  private final String sessionToken;
  private final AppInfo appInfo;
  /**
   * Sent as its decimal string form in the payload's id field, so 42 becomes "42".
   */
  private final long requestId;

  public RpcRequest(String baseUrl, String service, String method, String sessionToken, AppInfo appInfo, long requestId) {
    this.baseUrl = baseUrl;
    this.service = service;
    this.method = method;
    this.sessionToken = sessionToken;
    this.appInfo = appInfo;
    this.requestId = requestId;
  }

  private final DeviceInfo buildDeviceInfo() {
    return DeviceInfo.Companion.fromAppInfo(this.appInfo);
  }

  /**
   * buildContent is invoked afresh on every call, so each toHttpRequest re-serialises and
   * re-encodes the current parameters.
   */
  private final RpcPayload buildPayload(StringTransformer encoder) {
    String id = String.valueOf(this.requestId);
    // Gson's toJson(Object) uses the runtime class, so the fields of the concrete RpcParams
    // subclass are what get serialised.
    String json = GsonHolder.INSTANCE.getSharedConverter().toJson(buildContent());
    // The encoded result is stored as a string, so the outer JSON holds it as one quoted value
    // rather than a nested object.
    String content = encoder.transform(json);
    ClientInfo versionInfo = buildVersionInfo();
    DeviceInfo deviceInfo = buildDeviceInfo();
    return new RpcPayload(id, this.service, this.method, "STANDARD", content, versionInfo, deviceInfo, this.sessionToken);
  }

  private final ClientInfo buildVersionInfo() {
    return new ClientInfo(this.appInfo);
  }

  /**
   * Implementations return their own RpcParams subclass; its fields become the encoded content
   * string.
   */
  public abstract RpcParams buildContent();

  public final AppInfo getAppInfo() {
    return this.appInfo;
  }

  public final Request toHttpRequest(StringTransformer encoder) {
    RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), GsonHolder.INSTANCE.getSharedConverter().toJson(buildPayload(encoder)));
    // The service forms the last path segment and method travels only inside the payload, so all
    // methods of one service post to the same URL.
    return new Request.Builder().url(this.baseUrl + "/" + this.service).post(body).build();
  }

  /**
   * Marker base for request parameters; it declares no fields of its own.
   */
  public abstract static class RpcParams {
  }

  /**
   * JSON envelope for one request; unannotated fields serialise under their Java names, while the
   * four annotated ones use the snake_case keys shown.
   */
  private static final class RpcPayload {

    private final String id;

    private final String service;

    private final String method;

    @SerializedName("request_type")
    private final String requestType;

    private final String content;

    @SerializedName("version_info")
    private final ClientInfo versionInfo;

    @SerializedName("device_info")
    private final DeviceInfo deviceInfo;

    @SerializedName("session_token")
    private final String sessionToken;

    @Override
    public String toString() {
      // Prints every field, including the session token and the encoded content.
      return "RpcPayload(id=" + this.id + ", service=" + this.service + ", method=" + this.method + ", requestType=" + this.requestType + ", content=" + this.content + ", versionInfo=" + this.versionInfo + ", deviceInfo=" + this.deviceInfo + ", sessionToken=" + this.sessionToken + ")";
    }

    public RpcPayload(String id, String service, String method, String requestType, String content, ClientInfo versionInfo, DeviceInfo deviceInfo, String sessionToken) {
      this.id = id;
      this.service = service;
      this.method = method;
      this.requestType = requestType;
      this.content = content;
      this.versionInfo = versionInfo;
      this.deviceInfo = deviceInfo;
      this.sessionToken = sessionToken;
    }

    @Override
    public int hashCode() {
      // Each field contributes its hash or 0 when null, multiplied by 31 between steps, matching
      // the eight fields that equals compares.
      int result = (this.id != null ? this.id.hashCode() : 0) * 31;
      result = (result + (this.service != null ? this.service.hashCode() : 0)) * 31;
      result = (result + (this.method != null ? this.method.hashCode() : 0)) * 31;
      result = (result + (this.requestType != null ? this.requestType.hashCode() : 0)) * 31;
      result = (result + (this.content != null ? this.content.hashCode() : 0)) * 31;
      result = (result + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 31;
      result = (result + (this.deviceInfo != null ? this.deviceInfo.hashCode() : 0)) * 31;
      return result + (this.sessionToken != null ? this.sessionToken.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
      // Identity short-circuits to true; otherwise the other object must be an RpcPayload whose
      // eight fields are all equal by Objects.equals, which treats two nulls as equal.
      if (this != other) {
        if (other instanceof RpcRequest.RpcPayload) {
          RpcRequest.RpcPayload payload = (RpcRequest.RpcPayload)other;
          if (Objects.equals(this.id, payload.id) && Objects.equals(this.service, payload.service) && Objects.equals(this.method, payload.method) && Objects.equals(this.requestType, payload.requestType) && Objects.equals(this.content, payload.content) && Objects.equals(this.versionInfo, payload.versionInfo) && Objects.equals(this.deviceInfo, payload.deviceInfo) && Objects.equals(this.sessionToken, payload.sessionToken)) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }
  }
}
