/*
 * Answers every WebDAV PROPPATCH message with a refusal. handle(DispatchEvent) stores the
 * ProppatchMsg class as a session option under a key built when the class loads, then binds this
 * object as the session's handler for that message type. handle(ProppatchMsg) sends 501 Not
 * Implemented and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg.Handler;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

	/**
	 * Built once during class initialization; this is the only key this class stores a session
	 * option under.
	 */
	private static final String optionKey = xorDecode(toXorChars(""));

	
	public void handle(DispatchEvent de) {
		Session session = de.getSource();
		session.setOption(optionKey , ProppatchMsg.class);
		session.bind(ProppatchMsg.class, this);
	}

	
	public void handle(ProppatchMsg msg) {
		sendError(msg.getResponse(), HttpServletResponse.SC_NOT_IMPLEMENTED);
		msg.setHandled();
	}


	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		// A one-char input is XORed with 17 here and then again at position 0 in xorDecode, so it
		// ends up XORed with both 17 and 117.
		if (chars.length == 1) { chars[0] ^= 17;}
		return chars;
	}

	/**
	 * Changes the passed array in place, because keys and chars are the same array. Each char is
	 * XORed with a key picked by index mod 5: 117, 53, 71, 118, then 17, repeating, so index 6
	 * uses 53. The result is interned.
	 */
	private static String xorDecode(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 117; break;
				case 1: current ^= 53; break;
				case 2: current ^= 71; break;
				case 3: current ^= 118; break;
				default: current ^= 17; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}
}
