/*
 * Base of the sent and received packets, holding a one-byte code and flag. The code is fixed at
 * construction while the flag can change, so callers clone before setFlag when the original must
 * stay unchanged. Subclasses define the wire encoding.
 */
package app.emv;

abstract class Packet {

    private byte code;
    private byte flag;


    static final byte[] markerA = {(byte) 0x7a, (byte) 0x4f,
            (byte) 0x81, (byte) 0xe6, (byte) 0xf9, (byte) 0x49, (byte) 0x88,
            (byte) 0x4d};
    static final byte[] markerB = {(byte) 0x06, (byte) 0xd8,
            (byte) 0x89, (byte) 0xbd};

    Packet(byte code, byte flag) {
        this.code = code;
        this.flag = flag;
    }

    byte getCode() {
        return this.code;
    }

    void setFlag(byte flag) {
        this.flag = flag;
    }

    byte getFlag() {
        return this.flag;
    }

    abstract byte[] encode();

    @Override
    protected abstract Packet clone();
}
