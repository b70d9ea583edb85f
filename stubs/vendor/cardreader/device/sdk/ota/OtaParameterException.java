package vendor.cardreader.device.sdk.ota;

/** Stand-in for the reader vendor's update SDK: thrown when an update was asked for with no parameters. */
public class OtaParameterException extends Exception {
    public OtaParameterException(String message) {
        super(message);
    }
}
