package com.stripe.stripeterminal.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reader models the terminal can discover: the value the payments API knows each by, the
 * Bluetooth name prefixes its readers advertise (empty for readers not found over Bluetooth) and a
 * label to show.
 */
public enum ReaderModel {
    CHIPPER_2X("chipper_2X", "Chipper 2X", "CHB2"),
    WISEPAD_3("wisepad_3", "WisePad 3", "WPC3"),
    VERIFONE_P400("verifone_P400", "Verifone P400"),
    COTS_DEVICE("cots_device", "COTS device");

    private final String apiValue;
    private final String label;
    private final List<String> nameFilters;

    ReaderModel(String apiValue, String label, String... nameFilters) {
        this.apiValue = apiValue;
        this.label = label;
        // Read-only view: changing it throws UnsupportedOperationException. A model given no
        // prefixes gets an empty list, never null.
        this.nameFilters = Collections.unmodifiableList(Arrays.asList(nameFilters));
    }

    public final String getApiValue() {
        return apiValue;
    }

    public final String getLabel() {
        return label;
    }

    public final List<String> getNameFilters() {
        return nameFilters;
    }
}
