package app.emv;

/**
 * A certification authority public key as the reader stores it: registered application provider
 * id, key index, modulus, exponent, the hash and key algorithm indicators and the key's SHA-1
 * checksum, all as hex. Index, location and size describe its slot in the reader.
 */
public class CapkInfo {
    public String rid;
    public String keyIndex;
    public String modulus;
    public String exponent;
    public String hash;
    public String algorithm;
    public String checksum;
    /**
     * The reader's slot number. toCapkInfo fills both this and keyIndex from the same record
     * field.
     */
    public String index;
    public String location;
    public String size;

    @Override
    public String toString() {
        // Every field is printed, the modulus included, so a log line carries the whole key.
        return "rid: " + rid + ", keyIndex: " + keyIndex + ", modulus: " + modulus + ", exponent: " + exponent
                + ", hash: " + hash + ", algorithm: " + algorithm + ", checksum: " + checksum
                + ", index: " + index + ", location: " + location + ", size: " + size;
    }
}
