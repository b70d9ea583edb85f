/*
 * Fetches the card readers known to the server and turns each returned record into a Reader. The
 * request factory builds a list request from the connection token, the fixed model VERIFONE_P400
 * and the filter. The API client sends it, and each RestReader in the response data goes through
 * ReaderFactory in order.
 */
package com.stripe.stripeterminal.discovery;

import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.devicemodel.RestReader;
import com.stripe.stripeterminal.reader.info.ReaderFactory;
import com.stripe.stripeterminal.request.ApiClient;
import com.stripe.stripeterminal.request.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderFetcher {
    private final ApiClient apiClient;
    private final ApiRequestFactory apiRequestFactory;

    public ReaderFetcher(ApiClient apiClient, ApiRequestFactory apiRequestFactory) {
        Intrinsics.checkParameterIsNotNull(apiClient, "apiClient");
        Intrinsics.checkParameterIsNotNull(apiRequestFactory, "apiRequestFactory");
        this.apiClient = apiClient;
        this.apiRequestFactory = apiRequestFactory;
    }

    /**
     * Only the connection token is checked for null; the filter is passed through as given and may
     * be null. No exception is caught here, so a TerminalException from building or sending the
     * request reaches the caller.
     */
    public final List<Reader> fetchReaders(String connectionToken, String filter) throws TerminalException {
        Intrinsics.checkParameterIsNotNull(connectionToken, "connectionToken");
        Iterable<RestReader> restReaders = this.apiClient.listAllReaders(this.apiRequestFactory.createListAllReadersRequest(connectionToken, ReaderModel.VERIFONE_P400, filter)).getData();
        List<Reader> readers;
        // Response data that is null gives an empty list rather than an error.
        if (restReaders != null) {
            // The list is sized to the record count when the data is a Collection, and starts at
            // capacity 10 otherwise.
            readers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(restReaders, 10));
            for (RestReader next : restReaders) {
                readers.add(ReaderFactory.factory.create(next));
            }
        } else {
            readers = CollectionsKt.emptyList();
        }
        return readers;
    }
}
