/*
 * Indexes Descriptor objects by integer id and returns a descriptor's reader info, file info query
 * or reply code validator for a protocol id. All lookups go through find, which asserts that the
 * id is registered, using a message built once in the static block. The map is filled only in the
 * constructor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ProfileRegistry {

	private Map map = new HashMap();
	private static final String assertMessage;
	
	public ProfileRegistry(Descriptor[] descriptors) {
		// A later descriptor with the same id replaces an earlier one, so getAll has one entry per
		// distinct id; a null array throws NullPointerException at length.
		for(int i = 0; i < descriptors.length; i++) {
			Descriptor descriptor = descriptors[i];
			map.put(new Integer(descriptor.getId()), descriptor);
		}
	}
	
	public Descriptor[] getAll() {
		Collection descriptors = map.values();
		// Order follows HashMap value iteration, not the order of the constructor's array.
		return (Descriptor[]) descriptors.toArray(new Descriptor[descriptors.size()]);
	}
	
	public ReaderInfo getFirst(int protoId) {
		return find(protoId).getReaderInfo();
	}
	
	public FileInfoQuery getSecond(int protoId) {
		return find(protoId).getFileInfoQuery();
	}
	
	public ReplyCodeValidator getThird(int protoId) {
		return find(protoId).getReplyCodeValidator();
	}
	
	private Descriptor find(int protoId) {
		Descriptor descriptor = (Descriptor) map.get(new Integer(protoId));
		// The assertion runs before the descriptor is returned, so the three getters reach their
		// accessor calls only after this check.
		Assert.isTrue(descriptor != null, assertMessage);
		return descriptor;
	}
	
	// Reverses the XOR obfuscation applied to string literals
	private static String decodeString(char[] chars) {
		for(int i = 0; i < chars.length; i++) {
			int key;
			// The key is chosen by index modulo 5.
			switch(i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}

	private static char[] toCharKey(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input gets this extra XOR.
		if(chars.length == 1) {
			chars[0] ^= 36;
		}

		return chars;
	}
	static {
		// Assigned here because the field is final without an initializer; this runs once, when
		// the class initialises.
		assertMessage = decodeString(toCharKey(""));
	}
}
