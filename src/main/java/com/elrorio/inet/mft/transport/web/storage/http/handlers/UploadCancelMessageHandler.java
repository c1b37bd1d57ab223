/*
 * Cancels a running upload. The request context is used to look up an UploadProgressToken, which
 * is flagged as canceled when present, and a list view is rendered either way. The DispatchEvent
 * handler binds this instance to UploadCancelMsg and stores the class under a decoded session
 * option key.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

public class UploadCancelMessageHandler extends AbstractMessageHandler implements UploadCancelMsg.Handler {

	private static final String[] cancelKeys = new String[] { decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.setOption(cancelKeys[0], UploadCancelMsg.class);
		session.bind(UploadCancelMsg.class, this);
	}

	public void handle(UploadCancelMsg message) {
		UploadProgressToken token = UploadProgressToken.getToken(message.getRequestContext());
		// No token means there is nothing to cancel; the list view below still renders, so every
		// request gets a response.
		if ( token != null ) {
			token.setCanceled();
		}
		createListView(cancelKeys[1], message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();
		if ( chars.length == 1 ) {
			// Only a single-character input is changed, by XOR with a fixed constant.
			chars[0] = (char) (chars[0] ^ 0x3F);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		String key = null;
		char[] result = chars;
		char[] temp = result;
		int index = 0;
		// Each character is XORed in place with a key character picked by index % 5, so the key
		// repeats every five positions.
		for ( int size = result.length; index < size; index++ ) {
			char ch = result[index];
			switch ( index % 5 ) {
			case 0: key = "\174"; break;
			case 1: key = "\61"; break;
			case 2: key = "\140"; break;
			case 3: key = "\14"; break;
			case 4: key = "\77"; break;
			}
			char ch2 = key.charAt(0);
			temp[index] = (char) (ch ^ ch2);
		}
		return new String(result).intern();
	}

}
