package com.stripe.stripeterminal.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the reader activation answer: the activation the reader keeps, the connection
 * id that names this connection, and the session token the payment calls are authorised with.
 */
public final class ActivateReaderResponse {

    /**
     * Gson fills these fields by reflection from the JSON names. A key absent from the response
     * leaves its getter returning null.
     */
    @SerializedName("activation_id")
    private String activationId;

    @SerializedName("activation_secret")
    private String activationSecret;

    @SerializedName("connection_id")
    private String connectionId;

    @SerializedName("session_token")
    private String sessionToken;

    public final String getActivationId() {
        return activationId;
    }

    public final String getActivationSecret() {
        return activationSecret;
    }

    public final String getConnectionId() {
        return connectionId;
    }

    public final String getSessionToken() {
        return sessionToken;
    }
}
