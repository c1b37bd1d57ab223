/*
 * Packet with type code 60 that carries a prompt and a language tag, both of which must be
 * non-null. writeTo writes the type header through the superclass, then each string as a checked
 * block, encoded with strings[3] and strings[4]. readFrom reads the two blocks in the same order
 * with the same encodings. It reads no type code itself.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LanguagePrompt extends TypedPacket {

	public LanguagePrompt(String s, String s1) {
		// 60 matches TYPE_CODE, but the constant is not used here, so the two values must be
		// changed together.
		super(60);
		Assert.notNull(s);
		Assert.notNull(s1);
		prompt = s;
		languageTag = s1;
	}

	public String getPromt() {
		return prompt;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	@Override
	public void writeTo(OutputStream outputstream) throws IOException {
		super.writeTo(outputstream);
		// String.getBytes with a charset name throws UnsupportedEncodingException, which is an
		// IOException, if the name is unknown.
		BinaryData.writeBlockChecked(prompt.getBytes(strings[3]), outputstream);
		BinaryData.writeBlockChecked(languageTag.getBytes(strings[4]), outputstream);
	}

	@Override
	public String toString() {
		// Joins the fixed labels from strings with the two field values; the type code is not
		// included.
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(strings[0]);
		stringbuffer.append(strings[1]).append(prompt);
		stringbuffer.append(strings[2]).append(languageTag).append("");
		return stringbuffer.toString();
	}

	public static LanguagePrompt readFrom(InputStream inputstream) throws IOException {
		Assert.notNull(inputstream);
		// The blocks must arrive in the order writeTo writes them: prompt first, then tag.
		String s = new String(BinaryData.readBlockStrict(inputstream), strings[3]);
		String s1 = new String(BinaryData.readBlockStrict(inputstream), strings[4]);
		return new LanguagePrompt(s, s1);
	}

	public static final int TYPE_CODE = 60;
	private final String prompt;
	private final String languageTag;
	private static final String strings[];

	static {
		String s[] = new String[5];
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		strings = s;
	}
	/**
	 * A one-character input is first XORed with 0x21.
	 */
	private static char[] decodeChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x21;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String decodeString(char ac[]) {
		// The key depends on index modulo 5, so it repeats every five characters; the result is
		// interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;

				case 1:
					key = 3;
					break;

				case 2:
					key = 23;
					break;

				case 3:
					key = 18;
					break;

				default:
					key = 33;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
