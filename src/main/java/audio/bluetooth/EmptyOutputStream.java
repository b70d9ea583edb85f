/*
 * write discards each byte, so the stream accepts any output and keeps none.
 */
package audio.bluetooth;

import java.io.OutputStream;

final class EmptyOutputStream extends OutputStream {
  static final byte[] EMPTY_BYTES = new byte[0];

  @Override
  public void write(int b) {}
}
