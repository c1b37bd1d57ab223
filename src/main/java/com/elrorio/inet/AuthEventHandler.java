/*
 * Handles requests routed to this registry. Each request first goes through announceOnce for its
 * session. A CredentialRequest is then turned into a completed FileOperationEvent built from the
 * user, a second credential string and the session's remote address. The event's account, group
 * and item are stored as session options before the handler switches. Any other request type, a
 * credential request with a non-null password, or an exception along the way sends errorStrings
 * instead. Every path ends with the request marked handled.
 */
package com.elrorio.inet;

public class AuthEventHandler extends AbstractHandlerRegistry {
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
	private static final String[] errorStrings = new String[]{xorDecode(toXorChars(""))};

	public AuthEventHandler(String name) {
		super(name);
	}

	public void handle(TripleValueRequest request) {
		Session session = request.getSession();
		this.announceOnce(session);
		if (request instanceof CredentialRequest) {
			CredentialRequest credentialRequest = (CredentialRequest)request;
			this.handleAuthEvent(credentialRequest);
		} else {
			this.sendEach(session, errorStrings, false);
		}

		request.setHandled();
	}

	private void handleAuthEvent(CredentialRequest request) {
		Session session = request.getSession();
		String user = request.getFirstString();
		String password = request.getUsername();

		try {
			// A non-null getPassword() takes the error path and returns early, and the finally
			// block still marks the request handled.
			if (request.getPassword() != null) {
				this.dispatchBatch(session, user, errorStrings);
				return;
			}

			// complete() returns the event it ran on. If it throws, the catch sends errorStrings
			// and no session option from this request is set.
			FileOperationEvent event = (new FileOperationEvent(session, user, password, session.getConnection().getRemoteAddress())).complete();
			session.setOption(strings[1], event.getAccount());
			session.setOption(strings[0], event.getGroup());
			session.setOption(strings[2], event.getItem());
			// switchHandler runs only after all three options are stored, so a failure in any
			// earlier step skips the switch.
			this.switchHandler(session, user, request.getSecondString());
		} catch (Exception exception) {
			this.dispatchBatch(session, user, errorStrings);
		} finally {
			request.setHandled();
		}

	}

	/**
	 * Only a one-char input is changed here, XORed with 0x65 before xorDecode applies its index-0
	 * key. Empty and longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x65;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Each char is XORed with one of five keys picked by index modulo 5. For example, index 7
		// gives 7 % 5 = 2 and uses key 37. Running the same keys again restores the input, and the
		// result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 32;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
