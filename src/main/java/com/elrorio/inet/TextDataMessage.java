/*
 * Data command holding text as encoded bytes under an id. The string constructor takes the
 * session's next id from nextId and encodes the text with strings[3]. getText decodes with the
 * same strings[3], so both directions use one encoding. getParametersString shows the id and the
 * decoded text, and accept dispatches to TextDataMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextDataMessage extends AbstractDataCommand {
	public TextDataMessage(Session session, long l, byte abyte0[]) {
		super(session, l);
		Assert.notNull(abyte0);
		data = abyte0;
	}

	public TextDataMessage(Session session, String s) {
		// nextId runs before the delegated constructor, which Java allows here only because it is
		// a static call.
		this(session, nextId(session), StringTools.encode(s, strings[3]));
	}

	public byte[] getData() {
		// Returns the stored array itself, as the constructor keeps the caller's array; changes to
		// it show up in getText.
		return data;
	}

	public String getText() {
		// The bytes are decoded again on every call rather than cached.
		return StringTools.decode(data, strings[3]);
	}

	@Override
	public String getName() {
		return strings[2];
	}

	@Override
	public String getParametersString() {
		return strings[0] + id + strings[1] + getText();
	}

	@Override
	protected void accept(EventHandler eventhandler) {
		((TextDataMessageHandler)eventhandler).handle(this);
	}

	private final byte data[];
	private static final String strings[];

	static {
		String s[] = new String[4];
		s[0] = xorDecode(toXorChars(""));
		s[1] = xorDecode(toXorChars(""));
		s[2] = xorDecode(toXorChars(""));
		s[3] = xorDecode(toXorChars(""));
		strings = s;
	}
	/**
	 * A one-character input is first XORed with 0x12.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x12;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Each char is XORed with one of five keys chosen by index modulo 5, and the result is
		// interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 91;
					break;

				case 1:
					key = 103;
					break;

				case 2:
					key = 14;
					break;

				case 3:
					key = 119;
					break;

				default:
					key = 18;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
