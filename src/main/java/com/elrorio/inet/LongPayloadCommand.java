/*
 * Command carrying a position and a non-null CommandPayload, dispatched to
 * LongPayloadCommandHandler. Its name and parameter text come from labels built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LongPayloadCommand extends AbstractDataCommand {

	public LongPayloadCommand(Session session, long position, CommandPayload payload) {
		super(session, position);
		Assert.notNull(payload);
		this.payload = payload;
	}

	public CommandPayload getPayload() {
		return payload;
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		// Joins labels[2], the inherited id, labels[1] and the payload's toString.
		return labels[2] + id + labels[1] + payload + "";
	}

	@Override
	protected void accept(EventHandler handler) {
		((LongPayloadCommandHandler) handler).onLongPayloadCommand(this);
	}

	/**
	 * XORs each char in place with a key picked by index mod 5 (index 7 uses the index-2 key 0x1C)
	 * and returns the interned result.
	 */
	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x6B;
				case 2:
					yield 0x1C;
				case 1:
					yield 0x73;
				case 3:
					yield 0x62;
				default:
					yield 0x10;
			});
		}
		return new String(chars).intern();
	}

	/**
	 * Only a one-char input is changed here: it is XORed with 0x10 before decodeString applies its
	 * index-0 key.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x10;
		return chars;
	}

	private final CommandPayload payload;
	private static final String[] labels = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
}
