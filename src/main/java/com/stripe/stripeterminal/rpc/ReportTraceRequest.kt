package com.stripe.stripeterminal.rpc

import com.stripe.stripeterminal.devicemodel.AppInfo
import com.stripe.stripeterminal.logging.RequestTrace

internal class ReportTraceRequest(
  appInfo: AppInfo,
  requestId: Long,
  sessionToken: String?,
  private val traces: List<RequestTrace>
) : RpcRequest(
  baseUrl = STRIPE_GATOR_URL,
  serviceClass = "GatorService",
  methodName = "reportTrace",
  sessionToken = sessionToken,
  appInfo = appInfo,
  requestId = requestId
) {

  companion object {
    private const val STRIPE_GATOR_URL = "https://events.example:443/protojsonservice"
  }

  /**
   * All pending traces go out in one request body.
   */
  override fun buildContent2(): RpcParams {
    return ReportTraceBody(
      traces = traces
    )
  }

  inner class ReportTraceBody(traces: List<RequestTrace>) : RpcParams() {
    @e.d.d.x.c_2("proxy_traces")
    private val proxyTraces = traces.map { ProxyTrace(it) }.toTypedArray()
  }

  inner class ProxyTrace(private val trace: RequestTrace) {
      /**
       * Every trace in the request carries the same origin id and role.
       */
      @e.d.d.x.c_2("origin_id")
      private val originId = appInfo.deviceUuid

      @e.d.d.x.c_2("origin_role")
      private val originRole = "terminal-android"
  }
}
