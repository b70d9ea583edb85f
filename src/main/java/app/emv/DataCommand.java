/*
 * A command packet that holds a code, a flag and a payload array; its encoded form comes from
 * FrameEncoder.buildFrame.
 */
package app.emv;

final class DataCommand extends Packet {
    static final byte[] KEY_A = {83, 1, -37, -56};
    static final byte[] KEY_B = {94, 31, 36, 22, 71, -105, -60, -107};
    private byte[] payload;

    DataCommand(byte code, byte flag, byte[] payload) {
        super(code, flag);
        this.payload = payload;
    }

    DataCommand(byte code, byte[] payload) {
        super(code, (byte) 0);
        // Code 80 gets flag -128 (0x80); every other code keeps flag 0.
        if (code == 80) {
            setFlag((byte) -128);
        }
        this.payload = payload;
    }

    @Override
    byte[] encode() {
        return FrameEncoder.buildFrame(getCode(), getFlag(), this.payload);
    }

    /**
     * The copy shares the same payload array rather than duplicating it.
     */
    @Override
    protected Packet clone() {
        return new DataCommand(getCode(), getFlag(), this.payload);
    }

    /**
     * Compares the code and the payload contents but not the flag. Two null payloads are equal; if
     * only one is null, reading its length throws NullPointerException, which is caught, and the
     * result is false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof DataCommand) {
            DataCommand command = (DataCommand) object;
            if (command.getCode() != getCode()) {
                return false;
            }
            if (command.payload == null && this.payload == null) {
                return true;
            }
            try {
                if (command.payload.length != this.payload.length) {
                    return false;
                }
                for (int i = 0; i < this.payload.length; i++) {
                    if (command.payload[i] != this.payload[i]) {
                        return false;
                    }
                }
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    byte[] getPayload() {
        return this.payload;
    }
}
