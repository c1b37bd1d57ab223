/*
 * Command with no fields beyond its session. getName returns a fixed name from a static constant,
 * getParametersString returns an empty string, and accept dispatches to NoParametersEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParametersEvent extends Command {
	public NoParametersEvent(Session session) {
		super(session);
	}

	@Override
	public String getName() {
		return strings;
	}

	@Override
	public String getParametersString() {
		// An empty string rather than null, so callers can concatenate it without a null check.
		return "";
	}

	/**
	 * The cast is unchecked, so only NoParametersEventHandler instances can be dispatched to.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((NoParametersEventHandler)eventhandler).handle(this);
	}

	private static final String strings = xorDecode(toXorChars(""));
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x67;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Keys cycle by index modulo 5, and the decoded text is interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;

				case 1:
					key = 80;
					break;

				case 2:
					key = 78;
					break;

				case 3:
					key = 54;
					break;

				default:
					key = 103;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
