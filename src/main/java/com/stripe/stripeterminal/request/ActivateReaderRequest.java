/*
 * Builds the POST that activates a reader against the connection-token endpoint. The constructor
 * keeps the caller's headers and turns the reader and app info into a form body once. The
 * overridden getters expose the fixed path, the headers and the body to the PostRequest parent.
 * The body joins POS fields from AppInfo, reader fields from the Reader and the reader's key id,
 * and leaves out optional values that are null or empty.
 */
package com.stripe.stripeterminal.request;

import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.model.Reader;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.FormBody;
import okhttp3.Headers;

/**
 * Converts a {@link Reader} and relevant {@link AppInfo} into a Connection Token activation
 * request.
 */
public final class ActivateReaderRequest extends PostRequest {
    public static final Companion Companion = new Companion(null);
    private final FormBody body;
    private final Headers headers;
    private final Reader reader;

    private final String path = "/v1/terminal/connection_tokens/activate";

    /**
     * The body is built once here, so getBody returns the same FormBody on every call.
     */
    public ActivateReaderRequest(Reader reader, AppInfo appInfo, Headers headers) {
        this.reader = reader;
        this.headers = headers;
        this.body = buildBody(reader, appInfo);
    }

    @Override public Headers getHeaders() {
        return headers;
    }

    @Override public String getPath() {
        return path;
    }

    @Override public FormBody getBody() {
        return body;
    }

    /**
     * Builds the request body required by the API. The reader is always reported as
     * CHIPPER2X hardware; simulated readers report it as simulated hardware with a
     * "simulated" host hardware version.
     */
    private FormBody buildBody(Reader reader, AppInfo appInfo) {
        FormBody.Builder builder = new FormBody.Builder();

        // The serial number is optional: when it is null, device_serial_number is left out of the
        // form rather than sent empty.
        final String deviceSerialNumber = reader.getSerialNumber();
        if (deviceSerialNumber != null) {
            builder.add("device_serial_number", deviceSerialNumber);
        }
        builder.add("device_type", reader.getDeviceType().getApiValue());

        // Each AppInfo field is sent only when it is non-empty, so an empty app id produces no
        // pos_device_info[app_model][app_id] key at all. In this group, device_class is the one
        // POS field that is always sent.
        if (appInfo.getAppId().length() > 0) {
            builder.add("pos_device_info[app_model][app_id]", appInfo.getAppId());
        }
        if (appInfo.getAppVersion().length() > 0) {
            builder.add("pos_device_info[app_model][app_version]", appInfo.getAppVersion());
        }
        builder.add("pos_device_info[device_class]", "POS");
        if (appInfo.getDeviceUuid().length() > 0) {
            builder.add("pos_device_info[device_uuid]", appInfo.getDeviceUuid());
        }
        if (appInfo.getPosDescription().length() > 0) {
            builder.add(
                    "pos_device_info[hardware_model][pos_info][description]",
                    appInfo.getPosDescription()
            );
        }
        if (appInfo.getHostHwVersion().length() > 0) {
            builder.add("pos_device_info[host_hw_version]", appInfo.getHostHwVersion());
        }
        if (appInfo.getHostOsVersion().length() > 0) {
            builder.add("pos_device_info[host_os_version]", appInfo.getHostOsVersion());
        }
        if (appInfo.getClientType().length() > 0) {
            builder.add("pos_version_info[client_type]", appInfo.getClientType());
        }
        if (appInfo.getClientVersion().length() > 0) {
            builder.add("pos_version_info[client_version]", appInfo.getClientVersion());
        }

        // On the reader side, the app id is a fixed literal, while the app version comes from the
        // reader itself.
        builder.add("reader[app_model][app_id]", "firmware-config-key");
        builder.add("reader[app_model][app_version]", reader.getAppVersion());
        builder.add("reader[device_class]", "READER");
        // The reader's device_uuid reuses its serial number, so reader[device_uuid] and
        // device_serial_number carry the same value or are both absent.
        final String readerDeviceUuid = reader.getSerialNumber();
        if (readerDeviceUuid != null) {
            builder.add("reader[device_uuid]", readerDeviceUuid);
        }
        if (reader.isSimulated()) {
            builder.add(
                    "reader[hardware_model][simulated_hardware][bbpos_hardware]",
                    "CHIPPER2X"
            );
            builder.add("reader[host_hw_version]", "simulated");
        } else {
            // A real reader sends its own host hardware version, and the host_hw_version key is
            // missing only when getHostHwVersion returns null on this branch.
            builder.add("reader[hardware_model][bbpos_hardware]", "CHIPPER2X");
            final String hostHwVersion = reader.getHostHwVersion();
            if (hostHwVersion != null) {
                builder.add("reader[host_hw_version]", hostHwVersion);
            }
        }
        // pos_device_id is always included, with an empty value.
        builder.add("reader[pos_device_id]", "");

        // key_id is reported under reported_reader_config only when the reader has one.
        final String keyId = reader.getKeyId();
        if (keyId != null) {
            builder.add("reported_reader_config[key_id]", keyId);
        }

        return builder.build();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
