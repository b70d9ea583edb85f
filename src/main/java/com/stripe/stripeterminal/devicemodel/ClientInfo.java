/*
 * Copies the client type and version out of an AppInfo into a two-field object whose JSON keys
 * come from its annotations.
 */
package com.stripe.stripeterminal.devicemodel;

import com.google.gson.annotations.SerializedName;

public final class ClientInfo {

    @SerializedName("client_type")
    private final String clientType;

    @SerializedName("client_version")
    private final String clientVersion;

    public ClientInfo(AppInfo appInfo) {
        this.clientType = appInfo.getClientType();
        this.clientVersion = appInfo.getClientVersion();
    }
}
