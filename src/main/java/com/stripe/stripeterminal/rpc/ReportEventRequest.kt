/*
 * Builds a reportEvent RPC to GatorService. Its endpoint is read from the events.base.url system
 * property and defaults to the constant URL. The body wraps each ApiTrace in a ProxyEvent. Gson
 * serializes each ProxyEvent under the annotated names, tagged with the app's device UUID and a
 * fixed role.
 */
package com.stripe.stripeterminal.rpc

import com.google.gson.annotations.SerializedName
import com.stripe.stripeterminal.devicemodel.AppInfo
import com.stripe.stripeterminal.logging.ApiTrace

internal class ReportEventRequest(
  appInfo: AppInfo,
  requestId: Long,
  sessionToken: String?,
  private val events: List<ApiTrace>
) : RpcRequest(
  System.getProperty("events.base.url", STRIPE_GATOR_URL),
  "GatorService",
  "reportEvent",
  sessionToken,
  appInfo,
  requestId
) {

  companion object {
    private const val STRIPE_GATOR_URL = "https://events.example:443/protojsonservice"
  }

  override fun buildContent(): RpcParams {
    return ReportEventBody(
      events = events
    )
  }

  /**
   * The array keeps the events in the same order as the list.
   */
  inner class ReportEventBody(events: List<ApiTrace>) : RpcParams() {
    @SerializedName("proxy_events")
    private val proxyEvents = events.map { ProxyEvent(it) }.toTypedArray()
  }

  /**
   * This is an inner class so that originId can read the request's appInfo.
   */
  inner class ProxyEvent(private val event: ApiTrace) {
      @SerializedName("origin_id")
      private val originId = appInfo.deviceUuid

      @SerializedName("origin_role")
      private val originRole = "terminal-android"
  }
}
