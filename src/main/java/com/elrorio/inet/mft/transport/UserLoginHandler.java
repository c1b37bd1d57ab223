/*
 * Turns login and logout notifications into domain events. Dispatch binds this instance for
 * LoginEvent and NotifyEvent on the session. A login fires UserLoginEvent with the server, the
 * session, the Account stored under accountKey and the login result. A NotifyEvent fires
 * UserLogoutEvent with the same session and account.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.LoginEventHandler;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.NotifyHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class UserLoginHandler implements MessageHandler3, LoginEventHandler, NotifyHandler {

	private final Domain server;

	public UserLoginHandler(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.bind(LoginEvent.class, this);
		session.bind(NotifyEvent.class, this);
	}

	public void onUserLogin(LoginEvent sessionEventEnabled) {
		// The event context is expected to be the Session; another type throws ClassCastException
		// here.
		Session session = (Session) sessionEventEnabled.getContext();
		// The Account is read when the event fires, so the login event sees whatever the session
		// holds under accountKey at that moment.
		new UserLoginEvent(this.server, session, (Account) session.getOption(accountKey),
				sessionEventEnabled.getResult()).fire();
	}

	public static boolean suppressFlag;

	public void onUserLogout(NotifyEvent nullEvent) {
		Session session = (Session) nullEvent.getContext();
		// Logout sends no result, only the session and its Account.
		new UserLogoutEvent(this.server, session, (Account) session.getOption(accountKey)).fire();
	}

	@SuppressWarnings("WeakerAccess")
	private static final String accountKey = xorDecode(toXorChars(""));

	/**
	 * A single-character input is XORed with 0x57; other lengths pass through as a copy.
	 */
	private static char[] toXorChars(String plainText) {
		char[] buffer = plainText.toCharArray();
		if (buffer.length == 1)
			buffer[0] = (char) (buffer[0] ^ 0x57);
		return buffer;
	}

	/**
	 * Keys by position modulo 5 are 0x1C, 0x51, 0x5C, 0x5F and 0x57, e.g. position 6 uses 0x51;
	 * the result is interned.
	 */
	private static String xorDecode(char[] buffer) {
		int bufferLimit = buffer.length;
		for (int bufferPos = 0; bufferLimit > bufferPos; bufferPos++) {
			int keyMod = bufferPos % 5;
			switch (keyMod) {
				case 0:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x1C);
					break;
				case 1:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x51);
					break;
				case 2:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x5C);
					break;
				case 3:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x5F);
					break;
				default:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x57);
					break;
			}
		}
		return (new String(buffer)).intern();
	}
}
