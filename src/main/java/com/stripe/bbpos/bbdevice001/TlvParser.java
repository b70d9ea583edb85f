package com.stripe.bbpos.bbdevice001;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public final class TlvParser {

	private static int parseLength(byte[] bytes){
		int result = 0;

		if((bytes[0] & 0x80) == 0x80){

			int numOfBytes = bytes[0] & 0x7F;
			int offset = 1;
			for (int i = 0; i < numOfBytes; i++, offset++) {
				result = (result << 8) | (bytes[offset] & 0xFF);
			}
		}else{
			result = bytes[0] & 0xFF;
		}

		return result;
	}

	static TlvNode findByStringTag(List<TlvNode> nodeList, String key) {
		TlvNode query = new TlvNode();
		query.setTag(new SecureBytes(key));
		int index = Collections.binarySearch(nodeList, query);
		if(index < 0) {
			query.clear();
		}else {
			query = nodeList.get(index);
		}
		return query;
	}

	static TlvNode findByBytesTag(List<TlvNode> nodeList, byte[] key) {
		TlvNode query = new TlvNode();
		query.setTag(new SecureBytes(key, true));
		int index = Collections.binarySearch(nodeList, query);
		if(index < 0) {
			query.clear();
		}else {
			query = nodeList.get(index);
		}
		return query;
	}

	private static List<TlvNode> parseTlv(byte[] bytes, boolean sort) {
		List<TlvNode> resultList = new ArrayList<>();

		try {
			int offset = 0;
			byte[] tag, length, value;
			while (offset < bytes.length) {
				boolean extended = false;

				// Tag
				if((bytes[offset] & 0x20) == 0x20) {
					extended = true;
				}

				if ((bytes[offset] & 0x1F) == 0x1F) {
					// the first byte is extension type, so the following bytes with the high bit set belong to the tag too
					int start = offset;
					offset++;
					while ((bytes[offset] & 0x80) == 0x80) {
						offset++;
					}
					offset++;
					tag = new byte[offset - start];
					System.arraycopy(bytes, start, tag, 0, tag.length);
				}else {
					tag = new byte[1];
					tag[0] = bytes[offset];
					offset++;
				}

				// exception: if tag is zero, then discard the rest of data and stop parsing
				if(tag[0] == 0x00) {
					break;
				}

				if((bytes[offset] & 0x80) == 0x80){
					// long form of length, the first byte indicates how many bytes need to be read
					// for the actual length of pattern.
					byte numOfBytes = (byte) (bytes[offset] & 0x7F);
					length = new byte[numOfBytes + 1];
					System.arraycopy(bytes, offset, length, 0, length.length);
					offset += length.length;
				}else{
					// 1 byte length
					length = new byte[1];
					System.arraycopy(bytes, offset, length, 0, 1);
					offset += 1;
				}

				int lengthInt = parseLength(length);
				if(lengthInt > 0xFFFFFF) break;
				value = new byte[lengthInt];
				System.arraycopy(bytes, offset, value, 0, lengthInt);
				offset += lengthInt;

				TlvNode node = new TlvNode();
				node.setTag(new SecureBytes(tag));
				node.setLength(new SecureBytes(length));
				node.setValue(new SecureBytes(value));

				// recursively parse data
				if(extended) {
					node.constructed = true;
					node.children = parseTlv(value, sort);
				}else {
					node.constructed = false;
				}

				resultList.add(node);
			}

			// sort the lists
			if(sort) {
				Collections.sort(resultList);
			}
		}catch(Exception ex) { // in case something goes wrong
			if(sort) {
				Collections.sort(resultList);
			}
			return resultList;
		}

		return resultList;
	}

	static List<TlvNode> parse(byte[] bytes){
		List<TlvNode> tlvList;

		try {
			tlvList = parseTlv(bytes, true);
		} catch (Exception e) {
			return null;
		}

		return tlvList;
	}

	/**
	 * Decodes a TLV hex string into a table from each tag to its value (both upper-case hex),
	 * constructed tags included with the tags inside them.
	 */
	public static Hashtable<String, String> toTagMap(String hex) {
		Hashtable<String, String> table = new Hashtable<>();
		if (HexCodec.isValidHex(hex)) {
			putAll(table, parse(HexCodec.fromHex(hex)));
		}
		return table;
	}

	private static void putAll(Hashtable<String, String> table, List<TlvNode> nodes) {
		for (TlvNode node : nodes) {
			table.put(node.getTag().toText(), node.getValue().toText());
			if (node.constructed) {
				putAll(table, node.children);
			}
		}
	}
}
