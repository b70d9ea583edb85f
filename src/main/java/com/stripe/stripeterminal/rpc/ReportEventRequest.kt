package com.stripe.stripeterminal.rpc

import com.stripe.stripeterminal.devicemodel.AppInfo
import com.stripe.stripeterminal.logging.ApiTrace

internal class ReportEventRequest(
  appInfo: AppInfo,
  requestId: Long,
  sessionToken: String?,
  private val events: List<ApiTrace>
) : RpcRequest(
  baseUrl = STRIPE_GATOR_URL,
  serviceClass = "GatorService",
  methodName = "reportEvent",
  sessionToken = sessionToken,
  appInfo = appInfo,
  requestId = requestId
) {

  companion object {
    private const val STRIPE_GATOR_URL = "https://events.example:443/protojsonservice"
  }

  /**
   * All pending events go out in one request body.
   */
  override fun buildContent2(): RpcParams {
    return ReportEventBody(
      events = events
    )
  }

  inner class ReportEventBody(events: List<ApiTrace>) : RpcParams() {
    @e.d.d.x.c_2("proxy_events")
    private val proxyEvents = events.map { ProxyEvent(it) }.toTypedArray()
  }

  inner class ProxyEvent(private val event: ApiTrace) {
      /**
       * Every event in the request carries the same origin id and role.
       */
      @e.d.d.x.c_2("origin_id")
      private val originId = appInfo.deviceUuid

      @e.d.d.x.c_2("origin_role")
      private val originRole = "terminal-android"
  }
}
