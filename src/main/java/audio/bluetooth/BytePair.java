package audio.bluetooth;

abstract class BytePair {
  private byte first;
  
  private byte second;
  
  protected static final byte[] EMPTY_BYTES = new byte[0];
  
  protected BytePair(byte paramByte1, byte paramByte2) {
    this.first = paramByte1;
    this.second = paramByte2;
  }
  
  protected void setSecond(byte paramByte) {
    this.second = paramByte;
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
