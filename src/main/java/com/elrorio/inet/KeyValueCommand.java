/*
 * Holds a key and a value as raw byte arrays and presents them as a named data command. Text keys
 * and values are turned into bytes with StringTools.encode and back with StringTools.decode, both
 * given the first label. The string constructor takes its offset from nextId for the session.
 * Handlers reach the command through accept, which hands it to an EncodedPairHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class KeyValueCommand extends AbstractDataCommand {
	private final byte[] keyBytes;
	private final byte[] valueBytes;

	private static final String[] LABELS = new String[]{
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
	};

	/**
	 * Both arrays must be non-null; they are stored as given, so a caller that later changes an
	 * array changes this command too.
	 */
	public KeyValueCommand(Session session, long offset, byte[] keyBytes, byte[] valueBytes) {
		super(session, offset);
		Assert.notNull (keyBytes);
		this.keyBytes = keyBytes;
		Assert.notNull (valueBytes);
		this.valueBytes = valueBytes;
	}
	public KeyValueCommand(Session session, String key, String value) {
		this(session, nextId(session), StringTools.encode(key, LABELS[0]),
				StringTools.encode(value, LABELS[0]));
	}
	public byte[] getKeyBytes() {
		return keyBytes;
	}
	/**
	 * Decodes on every call, so each call builds a new String from the stored bytes.
	 */
	public String getKey() { return StringTools.decode(keyBytes, LABELS[0]); }
	public byte[] getValueBytes() {
		return valueBytes;
	}
	public String getValue() {
		return StringTools.decode(valueBytes, LABELS[0]);
	}
	@Override
	public String getName() {
		return LABELS[4];
	}

	@Override
	public String getParametersString() {
		// Joins the id, the decoded key and the decoded value with labels between them, decoding
		// both arrays again.
		return LABELS[2] + id + LABELS[1] + getKey() + LABELS[3] + getValue();
	}

	@Override
	protected void accept(EventHandler handler) {
		((EncodedPairHandler) handler).handle(this);
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '\u001B';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '\b');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ '\u0016');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 'D');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '}');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '\u001B');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
