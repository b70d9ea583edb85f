/*
 * Triple-DES helpers that widen 8-, 16- or 24-byte keys to a 24-byte DESede key and run data
 * through a raw ECB cipher, doing the CBC chaining by hand from an all-zero starting block.
 * Encryption and decryption each keep their own cached Cipher and last key, guarded by their own
 * lock. A cipher is re-initialised only when the key bytes differ from the previous call's key.
 * The hex and padded entry points wrap the byte-array routines.
 */
package com.stripe.bbpos.bbdevice001;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DesCrypto {

    private static final Object encryptLock = new Object();
    static Cipher encryptCipher = null;
    static byte[] encryptKey = null;

    private static final Object decryptLock = new Object();
    static Cipher decryptCipher = null;
    static byte[] decryptKey = null;


    // Converts an 8 byte DES key to 16 bytes by adding the complement
    static byte[] expandKey8To16(byte[] key) {
        byte[] result = new byte[16];
        // Any key that is not exactly 8 bytes leaves the result at sixteen default zero bytes; for
        // 8 bytes, a first byte of 0x0F gives result[8] = 0xF0.
        if (key.length == 8) {
            for (int i = 0; i < 8; i++) {
                result[i] = key[i];
                result[i + 8] = (byte) ~key[i];
            }
        }
        return result;
    }

    /**
     * Each 8-byte block is XORed with the previous ciphertext block (zeros for the first) and then
     * passed through the ECB cipher. Any exception, including the index error from a length not
     * divisible by 8, is printed and yields null.
     */
    static byte[] encryptCbc(byte[] data, byte[] key) {
        synchronized (encryptLock) {
            try {
                if (encryptCipher == null) {
                    encryptCipher = Cipher.getInstance("DESede/ECB/NoPadding");
                }
                if (!Arrays.equals(key, encryptKey)) {
                    SecretKeySpec keyDes = new SecretKeySpec(toTripleDesKey(key), "DESede");
                    // Caching a copy means a caller who later changes its own array is seen as
                    // presenting a new key on the next comparison.
                    encryptKey = key.clone();
                    encryptCipher.init(Cipher.ENCRYPT_MODE, keyDes);
                }

                byte[] result = new byte[data.length];
                byte[] iv = new byte[8];
                byte[] tmp1 = new byte[8];

                for (int i = 0; i < data.length; i += 8) {
                    for (int j = 0; j < 8; j++) {
                        tmp1[j] = (byte) (data[i + j] ^ iv[j]);
                    }
                    // This ciphertext is the chaining value for the next block, so blocks must be
                    // handled in order.
                    iv = encryptCipher.doFinal(tmp1);
                    for (int j = 0; j < 8; j++) {
                        result[i + j] = iv[j];
                    }
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * 8 bytes become K,K,K; 16 bytes become K1,K2,K1; 24 bytes are copied as they are; any other
     * length leaves 24 default zero bytes.
     */
    private static byte[] toTripleDesKey(byte[] key) {
        byte[] result = new byte[24];
        if (key.length == 8) {
            for (int i = 0; i < 8; i++) {
                result[i] = key[i];
                result[i + 8] = key[i];
                result[i + 16] = key[i];
            }
        } else if (key.length == 16) {
            for (int i = 0; i < 8; i++) {
                result[i] = key[i];
                result[i + 8] = key[i + 8];
                result[i + 16] = key[i];
            }
        } else if (key.length == 24) {
            for (int i = 0; i < 24; i++) {
                result[i] = key[i];
            }
        }
        return result;
    }

    /**
     * Reverses encryptCbc by ECB-decrypting the whole buffer in one call and then XORing each
     * block from the second on with the preceding ciphertext block. The first block needs no XOR
     * because its chaining value is zero. A length that is not a multiple of 8 makes doFinal
     * throw, and the method returns null.
     */
    static byte[] decryptBlocks(byte[] data, byte[] key) {
        synchronized (decryptLock) {
            try {
                if (decryptCipher == null) {
                    decryptCipher = Cipher.getInstance("DESede/ECB/NoPadding");
                }
                if (!Arrays.equals(key, decryptKey)) {
                    SecretKeySpec keyDes = new SecretKeySpec(toTripleDesKey(key), "DESede");
                    decryptKey = key.clone();
                    decryptCipher.init(Cipher.DECRYPT_MODE, keyDes);
                }
                byte[] result = decryptCipher.doFinal(data);
                for (int i = 8; i < result.length; i++) {
                    result[i] ^= data[i - 8];
                }
                return result;
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
                return null;
            }
        }
    }

    /**
     * Reads two hex digits per byte; an odd-length string makes substring throw.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    /**
     * Writes two lowercase digits per byte, high nibble first, so 0xA5 gives "a5". The mask drops
     * the sign bits that >> 4 carries in from negative bytes.
     */
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result += Integer.toString((bytes[i] >> 4) & 0xF, 16);
            result += Integer.toString((bytes[i] & 0xF) & 0xF, 16);
        }
        return result;
    }

    static String expandKeyHex(String tmkHex) {
        return HexCodec.toHexString(DesCrypto.expandKey8To16(HexCodec.fromHexString(tmkHex)));
    }

    static String decryptHex(String dataHex, String keyHex) {
        return bytesToHex((decryptBlocks(hexToBytes(dataHex), hexToBytes(keyHex))));
    }

    /**
     * Pads in PKCS#5 style, always adding 1 to 8 bytes that each hold the pad count. For example,
     * 13 bytes gives 13 % 8 = 5, so 3 bytes of 0x03 are added for 16 bytes in all, while 16 bytes
     * gets a full extra block of 0x08.
     */
    static byte[] encryptPadded(byte[] data, byte[] key) {
        int length = 8 - (data.length % 8);
        byte[] paddedData = new byte[data.length + length];
        System.arraycopy(data, 0, paddedData, 0, data.length);
        for (int i = 0; i < length; i++) {
            paddedData[(paddedData.length - 1) - i] = (byte) length;
        }
        return DesCrypto.encryptCbc(paddedData, key);
    }

    /**
     * Adds no padding, so dataHex must decode to a multiple of 8 bytes.
     */
    static String encryptHex(String dataHex, String keyHex) {
        return bytesToHex(encryptCbc(hexToBytes(dataHex), hexToBytes(keyHex)));
    }

}
