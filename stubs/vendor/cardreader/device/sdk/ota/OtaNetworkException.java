package vendor.cardreader.device.sdk.ota;

/** Stand-in for the reader vendor's update SDK: thrown when the update server cannot be reached. */
public class OtaNetworkException extends Exception {
    public OtaNetworkException(String message) {
        super(message);
    }
}
