/*
 * Holds a reader record that Gson fills from the JSON keys named in the annotations, using the
 * no-argument constructor. Only deviceSwVersion has a getter here. equals, hashCode and toString
 * each cover all nine fields, and every field comparison is null-safe.
 */
package com.stripe.stripeterminal.devicemodel;

import com.google.gson.annotations.SerializedName;
import java.util.Objects;

public final class RestReader {
    @SerializedName(value = "id")
    private String readerId;

    @SerializedName(value = "base_url")
    private String baseUrl;

    @SerializedName(value = "device_sw_version")
    private String deviceSwVersion;

    @SerializedName(value = "device_type")
    private String deviceType;

    @SerializedName(value = "ip_address")
    private String ipAddress;

    @SerializedName(value = "label")
    private String label;

    @SerializedName(value = "livemode")
    private String livemode;

    @SerializedName(value = "serial_number")
    private String serialNumber;

    @SerializedName(value = "status")
    private String status;

    public RestReader() {}

    public final String getDeviceSwVersion() {
        return deviceSwVersion;
    }

    /**
     * Compares all nine fields with Objects.equals, so two freshly constructed readers whose
     * fields are all null are equal.
     */
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (!(o instanceof RestReader)) return false;
        RestReader reader = (RestReader) o;
        return
                Objects.equals(readerId, reader.readerId) &&
                        Objects.equals(baseUrl, reader.baseUrl) &&
                        Objects.equals(deviceSwVersion, reader.deviceSwVersion) &&
                        Objects.equals(deviceType, reader.deviceType) &&
                        Objects.equals(ipAddress, reader.ipAddress) &&
                        Objects.equals(label, reader.label) &&
                        Objects.equals(livemode, reader.livemode) &&
                        Objects.equals(serialNumber, reader.serialNumber) &&
                        Objects.equals(status, reader.status);
    }

    @Override
    public int hashCode() {
        // Mirrors equals over the same nine fields in the same order, folding each hash with 31 so
        // that field order affects the result; with every field null the result is 0.
        int result = readerId != null ? readerId.hashCode() : 0;
        result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
        result = 31 * result + (deviceSwVersion != null ? deviceSwVersion.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (livemode != null ? livemode.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels readerId as id, matching its JSON key rather than the field name.
        return "RestReader(" +
                "id=" + readerId +
                ", baseUrl=" + baseUrl +
                ", deviceSwVersion=" + deviceSwVersion +
                ", deviceType=" + deviceType +
                ", ipAddress=" + ipAddress +
                ", label=" + label +
                ", livemode=" + livemode +
                ", serialNumber=" + serialNumber +
                ", status=" + status +
                ")";
    }
}
