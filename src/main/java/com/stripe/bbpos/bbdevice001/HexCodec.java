/*
 * Converts bytes to upper-case hex pairs without separators and back; fromHexString ignores
 * spaces.
 */
package com.stripe.bbpos.bbdevice001;

/**
 * Hex text to bytes and back (upper-case digits).
 */
public final class HexCodec {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexCodec() {
	}

	public static boolean isValidHex(String hex) {
		return hex != null && hex.length() % 2 == 0 && hex.matches("[0-9A-Fa-f]*");
	}

	public static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair parses to 0..255 and the cast wraps, so "FF" becomes -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The first length bytes of data as hex. */
	public static String toHex(byte[] data, int length) {
		StringBuilder builder = new StringBuilder(2 * length);
		for (int i = 0; i < length; i++) {
			// The mask drops the sign bits: (byte) 0xA0 shifts to -6, and & 0x0F leaves 10, the
			// digit A.
			builder.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
		}
		return builder.toString();
	}

	public static String toHexString(byte[] data) {
		return toHex(data, data.length);
	}

	public static byte[] fromHexString(String hex) {
		return fromHex(hex.replace(" ", ""));
	}
}
