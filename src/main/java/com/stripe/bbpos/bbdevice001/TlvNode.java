/*
 * Holds one parsed TLV element: tag, length and value bytes, a constructed flag and its child
 * nodes. Nodes are ordered by tag so TlvParser can sort and binary-search them.
 */
package com.stripe.bbpos.bbdevice001;

import java.util.List;

final class TlvNode implements Comparable<TlvNode>{

	private static final SecureBytes EMPTY = new SecureBytes(0);

	private SecureBytes tag;
	private SecureBytes length;
	private SecureBytes value;
	boolean constructed;
	List<TlvNode> children;

	@Override
	public int compareTo(TlvNode o) {
		// Unsigned bytes are compared over the shared prefix; if that prefix matches, the shorter
		// tag sorts first, so 9F comes before 9F02 (1 - 2 = -1).
		int size1 = tag.getLength();
		int size2 = o.tag.getLength();
		int returnValue = size1 - size2;

		int smaller = Math.min(size1, size2);
		for(int i=0; i<smaller; i++) {
			int b1 = tag.getData()[i] & 0xFF;
			int b2 = o.tag.getData()[i] & 0xFF;
			if(b1 != b2) {
				returnValue = b1 - b2;
				break;
			}
		}
		return returnValue;
	}

	SecureBytes getTag() {
		return tag;
	}

	SecureBytes getValue() {
		return value == null ? EMPTY : value; // never return null
	}

	void setLength(SecureBytes length) {
		this.length = length;
	}

	/**
	 * Each part is wiped before its reference is dropped; children are left as they are.
	 */
	void clear() {
		if(tag!=null) {
			tag.clear();
			tag = null;
		}
		if(length!=null) {
			length.clear();
			length = null;
		}
		if(value!=null) {
			value.clear();
			value = null;
		}
	}

	void setTag(SecureBytes tag) {
		this.tag = tag;
	}

	void setValue(SecureBytes value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "(Tag : " + tag + ", Length : " + length + ", Value : " + value + ")";
	}
}
