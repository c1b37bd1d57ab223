/*
 * Ends the current HTTP session and redirects the client, carrying its credentials along.
 * handle(DispatchEvent) stores SwitchUiMsg under names[0] and binds this handler.
 * handle(SwitchUiMsg) reads the auth token from the request context and invalidates the servlet
 * session. It then renders a RedirectView to names[6] with the token's domain, username and
 * password, plus two constant entries. Eight names are built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg.Handler;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import javax.servlet.http.HttpServletRequest;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

	private static final String[] names = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};


	public void handle(DispatchEvent de) {
		Session session = de.getSource();
		session.setOption(names[0] , SwitchUiMsg.class);
		session.bind(SwitchUiMsg.class, this);
	}

	public void handle(SwitchUiMsg msg) {
		// The token is read before the session is invalidated below. A null token would throw
		// NullPointerException at getDomain.
		AuthToken authToken = msg.getRequestContext().getAuthentication();
		HttpServletRequest request = msg.getRequest();
		// getSession() with no argument creates a session when none exists, so invalidate always
		// has a session to act on.
		request.getSession().invalidate();
		View view = new RedirectView(names[6]);
		view.addObject(names[2], authToken.getDomain());
		view.addObject(names[4], authToken.getUsername());
		view.addObject(names[5], authToken.getPassword());
		// names[0] is used both as the session option key in handle(DispatchEvent) and as a
		// redirect value here. Below, names[3] carries names[7].
		view.addObject(names[1], names[0]);
		view.addObject(names[3], names[7]);
		// Rendered with the message's own request and response, after all five objects have been
		// added.
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}


	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) { chars[0] ^= 30;}
		return chars;
	}

	/**
	 * Keys 120, 24, 90, 58 and 30 by index mod 5, applied in place. A one-char input has already
	 * been XORed with 30 in toXorChars.
	 */
	private static String xorDecode(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 120; break;
				case 1: current ^= 24; break;
				case 2: current ^= 90; break;
				case 3: current ^= 58; break;
				default: current ^= 30; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}
}
