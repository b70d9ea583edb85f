/*
 * Gson fills sessionToken from the JSON key sdk_rpc_session_token, and it stays null when that key
 * is absent.
 */
package com.stripe.stripeterminal.request;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SdkSessionToken {

    @SerializedName("sdk_rpc_session_token")
    private String sessionToken;

    @Nullable
    public final String getSessionToken() {
        return sessionToken;
    }
}
