/*
 * Serializes its two bytes through CommandFactory.createBluetoothResponse; clone builds a fresh
 * instance from the same two values, so changing the copy's second byte leaves the source
 * untouched.
 */
package audio.bluetooth;

final class DefaultBytePair extends BytePair {
  static final byte[] EMPTY_BYTES2 = new byte[0];
  
  DefaultBytePair(byte commandClass, byte commandID) {
    super(commandClass, commandID);
  }
  
  protected byte[] toBytes() {
    return CommandFactory.createBluetoothResponse(getFirst(), getSecond());
  }
  
  protected BytePair clone() {
    return new DefaultBytePair(getFirst(), getSecond());
  }
}
