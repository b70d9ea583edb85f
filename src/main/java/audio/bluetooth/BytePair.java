/*
 * Holds two bytes for subclasses that turn them into a byte array and copy themselves; the first
 * byte is fixed at construction, while setSecond can replace the second.
 */
package audio.bluetooth;

abstract class BytePair {
  private byte first;
  
  private byte second;
  
  protected static final byte[] EMPTY_BYTES = new byte[0];
  
  protected BytePair(byte first, byte second) {
    this.first = first;
    this.second = second;
  }
  
  protected void setSecond(byte second) {
    this.second = second;
  }
  
  protected abstract byte[] toBytes();
  
  protected byte getFirst() {
    return this.first;
  }
  
  protected byte getSecond() {
    return this.second;
  }
  
  protected abstract BytePair clone();
}
