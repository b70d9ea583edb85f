/*
 * Receives a reader-list response through Gson, which fills data from the JSON "data" array; data
 * stays null if that key is absent.
 */
package com.stripe.stripeterminal.request;

import com.google.gson.annotations.SerializedName;
import com.stripe.stripeterminal.devicemodel.RestReader;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ReaderListResponse {

    @Nullable
    @SerializedName("data")
    private List<RestReader> data;

    @Nullable
    public final List<RestReader> getData() {
        return this.data;
    }
}
