/*
 * Command holding a user and a password as byte arrays, together with a request id. The string
 * constructor takes the next id from the session and encodes both strings with StringTools using
 * strings[0]. getUser and getPassword decode with the same argument, so the round trip stays
 * consistent. The arrays are stored and returned as given, not copied.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class CredentialEvent extends AbstractDataCommand {
	private final byte[] userBytes;
	private final byte[] passwordBytes;
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public CredentialEvent(Session session, long requestId, byte[] userBytes, byte[] passwordBytes) {
		super(session, requestId);
		Assert.notNull(userBytes);
		this.userBytes = userBytes;
		Assert.notNull(passwordBytes);
		this.passwordBytes = passwordBytes;
	}

	public CredentialEvent(Session session, String user, String password) {
		// nextId(session) is evaluated before either encode, and both strings use the same
		// strings[0] argument.
		this(session, nextId(session), StringTools.encode(user, strings[0]), StringTools.encode(password, strings[0]));
	}

	public byte[] getUserBytes() {
		return this.userBytes;
	}

	public String getUser() {
		return StringTools.decode(this.userBytes, strings[0]);
	}

	public byte[] getPasswordBytes() {
		return this.passwordBytes;
	}

	public String getPassword() {
		return StringTools.decode(this.passwordBytes, strings[0]);
	}

	@Override
	public String getName() {
		return strings[4];
	}

	@Override
	public String getParametersString() {
		// The parameter string holds the id and the decoded user and password, in that order.
		return strings[1] + this.id + strings[3] + this.getUser() + strings[2] + this.getPassword();
	}

	/**
	 * The handler is cast to ProtocolHandler, so any other handler type throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((ProtocolHandler)handler).onCredential(this);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xb;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 24, 39, 19, 39, 11, so indexes 1 and 3 share a key. The result
		// is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 11;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
