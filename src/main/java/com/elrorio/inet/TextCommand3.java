/*
 * Command holding raw bytes that are treated as text in the charset named by labels[0]. The String
 * constructor encodes with that name and getText decodes with it on each call, so the two agree.
 * accept passes the command to the nested Handler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextCommand3 extends CommandBase {

	/**
	 * Handler of {@link TextCommand3} events: the event calls it when dispatched to it.
	 */
	public interface Handler extends EventHandler {
		void onTextCommand(TextCommand3 event);
	}


	public TextCommand3(Session session, byte[] data) {
		super(session);
		Assert.notNull(data);
		// The array is stored as given and getData returns it, so later changes to it show in
		// getText.
		this.data = data;
	}

	public TextCommand3(Session session, String text) {
		this(session, StringTools.encode(text, labels[0]));
	}

	public byte[] getData() {
		return data;
	}

	public String getText() {
		return StringTools.decode(data, labels[0]);
	}

	@Override
	public String getName() {
		return labels[1];
	}

	@Override
	public String getParametersString() {
		// Includes the inherited sequenceNumber and the text decoded again from data.
		return labels[2] + sequenceNumber + labels[3] + getText();
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler) handler).onTextCommand(this);
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x1C;
				case 2:
					yield 0x7E;
				case 3:
					yield 0x75;
				case 1:
					yield 0x45;
				default:
					yield 0x37;
			});
		}
		return new String(chars).intern();
	}

	/**
	 * Only one-char inputs are changed, by XOR with 0x37, decodeString's index-4 key.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x37;
		return chars;
	}

	private final byte[] data;
	private static final String[] labels = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
}
