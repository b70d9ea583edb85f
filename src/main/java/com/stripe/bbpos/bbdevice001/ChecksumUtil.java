package com.stripe.bbpos.bbdevice001;

public final class ChecksumUtil {

	private static final char[] table = {};

	// table-driven checksum: each step looks up the running value xor the next byte
	static byte computeCrc(byte[] bytes) {
		char crc = 0;
		char pos;
		for(int i=0; i<bytes.length; i++) {
			pos = (char)(crc ^ bytes[i] & 0xFF);
			crc = table[pos];
		}
		return (byte)crc;
	}

	public static byte computeLrc(byte[] cmdPacket) {
		int lrc = 0;
		for(int i=0; i<cmdPacket.length; i++){
			lrc += cmdPacket[i];
		}
		lrc = (0x55 - (lrc & 0xFF)) & 0xFF;
		return (byte)lrc;
	}

}
