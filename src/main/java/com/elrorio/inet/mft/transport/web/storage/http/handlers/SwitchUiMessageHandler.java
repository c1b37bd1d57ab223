/*
 * Answers a UI-switch message by redirecting to a target held in a decoded constant. The current
 * authentication's domain, username and password are attached as view objects, together with two
 * fixed pairs built from the same constant table. The DispatchEvent handler must run first: it
 * stores the message class under a session option and binds this instance.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.Event;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

	/**
	 * Index 0 serves both as the registration option key and as a value sent with the redirect.
	 * Index 3 is the redirect target, and the remaining entries are object names or values for the
	 * view.
	 */
	private static final String[] uiKeys = new String[] { decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

	public void handle(DispatchEvent dispatchEvent) {
		Session s = dispatchEvent.getSource();
		s.setOption(uiKeys[0], SwitchUiMsg.class);
		s.bind(SwitchUiMsg.class, this);
	}

	public void handle(SwitchUiMsg message) {
		boolean previousFlag = breakFlag;
		// Assumes an authenticated request; with a null authentication, the getDomain call below
		// throws NullPointerException.
		AuthToken authentication = message.getRequestContext().getAuthentication();

		View view = new RedirectView(uiKeys[3]);
		view.addObject(uiKeys[4], authentication.getDomain());
		view.addObject(uiKeys[1], authentication.getUsername());
		view.addObject(uiKeys[2], authentication.getPassword());
		view.addObject(uiKeys[5], uiKeys[0]);
		view.addObject(uiKeys[6], uiKeys[7]);
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
		if ( Event.mode != 0 ) {
			breakFlag = !previousFlag;
		}
	}

	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();
		// A one-character input is XORed with a fixed constant; other lengths pass through
		// untouched.
		if ( chars.length == 1 ) {
			chars[0] = (char) (chars[0] ^ 0x63);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		String key = null;
		char[] result = chars;
		char[] temp = result;
		int index = 0;
		// Rewrites the array in place, XORing each character with a five-character key that
		// repeats by index % 5, then interns the result.
		for ( int size = result.length; index < size; index++ ) {
			char ch = result[index];
			switch ( index % 5 ) {
			case 0: key = "\133"; break;
			case 1: key = "\151"; break;
			case 2: key = "\14"; break;
			case 3: key = "\71"; break;
			case 4: key = "\143"; break;
			}
			char ch2 = key.charAt(0);
			temp[index] = (char) (ch ^ ch2);
		}
		return new String(result).intern();
	}
}
