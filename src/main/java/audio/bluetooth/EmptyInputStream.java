/*
 * read always returns -1, so every read reports end of stream at once.
 */
package audio.bluetooth;

import java.io.InputStream;

final class EmptyInputStream extends InputStream {
  static final byte[] EMPTY_BYTES = new byte[0];

  @Override
  public int read() {
    return -1;
  }
}
