package vendor.cardreader.device.sdk.ota;

/** Stand-in for the reader vendor's update SDK: thrown when the update controller cannot be bound to the given reader controller. */
public class OtaBindException extends Exception {
    public OtaBindException(String message) {
        super(message);
    }
}
