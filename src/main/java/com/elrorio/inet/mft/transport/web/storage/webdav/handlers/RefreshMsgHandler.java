/*
 * Renders an applet view in answer to a refresh message. handle(DispatchEvent) stores the
 * RefreshMsg class as a session option under names[0] and binds this handler to that message type.
 * handle(RefreshMsg) builds a view from names[1] and the message, renders it to the servlet
 * response, and then marks the message handled. Both names are built once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg.Handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {

	private static final String[] names = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};


	public void handle(DispatchEvent de) {
		Session session = de.getSource();
		session.setOption(names[0] , RefreshMsg.class);
		session.bind(RefreshMsg.class, this);
	}


	public void handle(RefreshMsg msg) {
		HttpServletRequest request = msg.getRequest();
		HttpServletResponse response = msg.getResponse();
		// createAppletView is inherited. The view is rendered with the same request and response
		// objects that the message carries.
		View view = createAppletView(names[1], msg);
		view.render(request, response);
		// Runs only after render returns; an exception from render leaves the message unmarked.
		msg.setHandled();
	}


	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		// For a one-char input, this XOR with 117 is combined with position 0's key of 1 in
		// xorDecode.
		if (chars.length == 1) { chars[0] ^= 117;}
		return chars;
	}

	/**
	 * XORs in place with keys 1, 44, 119, 91 and 117, chosen by index mod 5, and returns the
	 * interned string.
	 */
	private static String xorDecode(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 1; break;
				case 1: current ^= 44; break;
				case 2: current ^= 119; break;
				case 3: current ^= 91; break;
				default: current ^= 117; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}
}
