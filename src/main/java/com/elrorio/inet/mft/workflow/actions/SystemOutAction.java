/*
 * Prints the configured message to standard output and reuses the same text as the action's result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {
	private static final String DESCRIPTION = toXorChars(toXorChars(""));
	/**
	 * A single memo property followed by the shared log descriptor.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(toXorChars(toXorChars("")), true,new MemoField()),
		LOG_ACTION_DESCRIPTOR
	};

	private String message;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected void execute() throws Exception {
		// If setMessage was never called, println prints "null" and the result message stays null.
		System.out.println(message);
		resultMessage = message;
	}

	// Decoding step one of an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is changed: its single char is XORed with 0x14.
		if (chars.length == 1) {
			chars[0] ^= 0x14;
		}
		return chars;
	}

	// Decoding step two of an obfuscated string constant
	private static String toXorChars(char[] chars) {
		// Each char is XORed with a key picked by index modulo 5, cycling 74, 24, 2, 28, 20, and
		// the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 20;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
