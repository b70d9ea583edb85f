package vendor.cardreader.device.sdk.ota;

/** Stand-in for the reader vendor's update SDK: thrown when the update configuration (credentials) is missing or empty. */
public class OtaConfigException extends Exception {
    public OtaConfigException(String message) {
        super(message);
    }
}
