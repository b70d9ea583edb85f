/*
 * Packet with no body: encoding yields only the FrameEncoder header built from its code and flag,
 * and clone copies both into a new ControlPacket.
 */
package app.emv;

final class ControlPacket extends Packet {

    static final byte[] signatureBytes = {(byte) 0xe2, (byte) 0x2b,
            (byte) 0x54, (byte) 0xe0};
    static final byte[] MAGIC = {(byte) 0xe1, (byte) 0x41, (byte) 0xa6,
            (byte) 0x1b, (byte) 0xee, (byte) 0xfc, (byte) 0x1d, (byte) 0x17};

    ControlPacket(byte code, byte flag) {
        super(code, flag);
    }

    @Override
    byte[] encode() {
        return FrameEncoder.buildHeader(this.getCode(), this.getFlag());
    }

    @Override
    protected Packet clone() {
        return new ControlPacket(this.getCode(), this.getFlag());
    }
}
