package audio.bluetooth;

/**
 * One CA public key (CAPK) record as the controller reports it.
 */
public class AppRecord {
    /**
     * All values stay as text, as the controller reports them.
     */
    public String checksum;
    public String exponent;
    public String index;
    public String location;
    public String modulus;
    public String rid;
    public String size;
}
