/*
 * Builds a reportTrace RPC to GatorService, using the same endpoint override as event reporting:
 * the events.base.url property, or else the constant URL. Each RequestTrace is wrapped in a
 * ProxyTrace, which Gson writes under the proxy_traces key with the device UUID and a fixed role.
 */
package com.stripe.stripeterminal.rpc

import com.google.gson.annotations.SerializedName
import com.stripe.stripeterminal.devicemodel.AppInfo
import com.stripe.stripeterminal.logging.RequestTrace

internal class ReportTraceRequest(
  appInfo: AppInfo,
  requestId: Long,
  sessionToken: String?,
  private val traces: List<RequestTrace>
) : RpcRequest(
  System.getProperty("events.base.url", STRIPE_GATOR_URL),
  "GatorService",
  "reportTrace",
  sessionToken,
  appInfo,
  requestId
) {

  companion object {
    private const val STRIPE_GATOR_URL = "https://events.example:443/protojsonservice"
  }

  override fun buildContent(): RpcParams {
    return ReportTraceBody(
      traces = traces
    )
  }

  /**
   * The trace order in the list is preserved in the array.
   */
  inner class ReportTraceBody(traces: List<RequestTrace>) : RpcParams() {
    @SerializedName("proxy_traces")
    private val proxyTraces = traces.map { ProxyTrace(it) }.toTypedArray()
  }

  /**
   * This is an inner class so that each trace can reach the request's appInfo for originId.
   */
  inner class ProxyTrace(private val trace: RequestTrace) {
      @SerializedName("origin_id")
      private val originId = appInfo.deviceUuid

      @SerializedName("origin_role")
      private val originRole = "terminal-android"
  }
}
