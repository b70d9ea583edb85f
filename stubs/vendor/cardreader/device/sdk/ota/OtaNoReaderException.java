package vendor.cardreader.device.sdk.ota;

/** Stand-in for the reader vendor's update SDK: thrown when no reader is connected to the controller the update controller is bound to. */
public class OtaNoReaderException extends Exception {
    public OtaNoReaderException(String message) {
        super(message);
    }
}
