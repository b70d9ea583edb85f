package app.emv;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES (ECB, no padding) decryption of the reader's encrypted track blocks. */
final class CipherUtil {
    /**
     * Data must be whole 8-byte blocks, because no padding is added or removed. Any failure
     * surfaces as IllegalArgumentException.
     */
    static byte[] transform(byte[] data, byte[] key24) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
