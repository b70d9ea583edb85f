/*
 * Holds a byte array with a separate logical length that decides what toText prints. clear
 * overwrites the array with zeros, then 0xFF, then random bytes, and sets the length to 0. wipe
 * does the same to a bare array, and wipeAll clears each TlvNode in a list.
 */
package com.stripe.bbpos.bbdevice001;

import java.util.List;

public final class SecureBytes {

	private byte[] data;
	private int length;

	/*constructors*/
	SecureBytes(byte[] data) {
		// The array is kept by reference, not copied, so wiping this object also wipes the
		// caller's array; null becomes an empty array.
		if(data == null) {
			this.data = new byte[0];
		}else {
			this.data = data;
		}

		length = this.data.length;
	}

	SecureBytes(byte[] data, boolean deepCopy) {
		if(deepCopy) {
			this.data = new byte[data.length];
			for(int i=0; i<data.length; i++) {
				this.data[i] = data[i];
			}

			length = this.data.length;
		}else {
			if(data == null) {
				this.data = new byte[0];
				length = 0;
			}else {
				this.data = data;
				length = this.data.length;
			}
		}
	}

	SecureBytes(SecureBytes input) {
		if(input == null) {
			data = new byte[0];
			length = 0;
		}else {
			data = new byte[input.getLength()];
			length = data.length;
			byte[] temp = input.getData();
			for(int i=0; i<data.length; i++) {
				data[i] = temp[i];
			}
		}
	}

	SecureBytes(String hex) {
		if(hex == null || hex.equalsIgnoreCase("")) {
			data = new byte[0];
			length = data.length;
		}else {
			if(HexCodec.isValidHex(hex)) {
				data = HexCodec.fromHex(hex);
			}else {
				data = new byte[0];
			}
			length = data.length;
		}
	}

	// input byte size
	SecureBytes(int size) {
		// Allocates the buffer but leaves the length at 0, so toText returns an empty string for
		// it.
		if(size > 0) {
			data = new byte[size];
		}else {
			data = new byte[0];
		}

		length = 0;
	}


	public static void wipe(byte[] b) {
		for(int i=0; i<b.length; i++) b[i] = 0x00;
		for(int i=0; i<b.length; i++) b[i] = (byte)0xFF;

		// invoke random number generator to write on memory
		RandomSource.fillRandom(b);
	}

	static void wipeAll(List<TlvNode> list) {
		for(TlvNode node: list) {
			node.clear();
		}
	}

	void clear() {
		for(int i=0; i<data.length; i++) {
			data[i] = 0x00;
		}
		for(int i=0; i<data.length; i++) {
			data[i] = (byte)0xFF;
		}

		// invoke random number generator to write on memory
		RandomSource.fillRandom(data);

		length = 0;
	}

	/*getter*/
	byte[] getData() {
		// Returns the internal array itself, so changes made by the caller reach this object.
		return data;
	}

	int getLength() {
		return length;
	}

	String toText() {
		if(length == 0) {
			return "";
		}
		return HexCodec.toHex(data, length);
	}
}
