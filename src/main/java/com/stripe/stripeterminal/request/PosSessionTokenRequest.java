/*
 * Builds the POST request that asks the server for a point-of-sale session, sending a form body
 * that describes the host device and the app. The constructor builds the body once from an
 * AppInfo. PostRequest.createRequest then reads it together with the fixed path and the caller's
 * headers.
 */
package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.devicemodel.AppInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PosSessionTokenRequest extends PostRequest {

    private final String path;
    private final Headers headers;
    private final RequestBody body;

    public PosSessionTokenRequest(@NotNull AppInfo appInfo, @NotNull Headers headers) {
        super();
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        this.headers = headers;
        this.body = buildFormBody(appInfo);
        this.path = "/v1/terminal/connection_tokens/generate_pos_rpc_session";
    }

    private final RequestBody buildFormBody(AppInfo appInfo) {
        FormBody.Builder builder = new FormBody.Builder();

        // The device class is always sent, while each of the six fields below is added only when
        // its value is non-empty, so an empty string leaves that key out of the form; a null value
        // from AppInfo would throw NullPointerException at length().
        builder.add("pos_device_info[device_class]", "POS");

        if (appInfo.getHostHwVersion().length() > 0)
            builder.add("pos_device_info[host_hw_version]", appInfo.getHostHwVersion());

        if (appInfo.getHostOsVersion().length() > 0)
            builder.add("pos_device_info[host_os_version]", appInfo.getHostOsVersion());

        if (appInfo.getDeviceUuid().length() > 0)
            builder.add("pos_device_info[device_uuid]", appInfo.getDeviceUuid());

        if (appInfo.getAppId().length() > 0)
            builder.add("pos_device_info[app_model][app_id]", appInfo.getAppId());

        if (appInfo.getAppVersion().length() > 0)
            builder.add("pos_device_info[app_model][app_version]", appInfo.getAppVersion());

        if (appInfo.getPosDescription().length() > 0) {
            builder.add("pos_device_info[hardware_model][pos_info][description]",
                    appInfo.getPosDescription());
        }

        // FormBody encodes the fields in the order they were added, and it URL-encodes bracketed
        // keys such as pos_device_info[app_model][app_id] as literal field names.
        FormBody fl = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(fl, "builder.build()");
        return fl;
    }

    @Override
    @Nullable
    public RequestBody getBody() {
        return body;
    }

    @Override
    @NotNull
    public Headers getHeaders() {
        return headers;
    }

    @Override
    @NotNull
    public String getPath() {
        return path;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion
            companion = new Companion(null);
}
