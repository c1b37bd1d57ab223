/*
 * Answers a prepare-upload message by rendering one of two views, picked by whether the request
 * context carries an authentication object. The DispatchEvent handler runs first. It stores the
 * message class under a decoded option name on the session and passes this instance to
 * session.bind for that class, so that PrepareUploadMsg instances reach handle(PrepareUploadMsg).
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadPreparingView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg;

public class PrepareUploadMessageHandler extends AbstractMessageHandler implements PrepareUploadMsg.Handler {

	/**
	 * Computed once at class load by passing the literal through toCharArrayXor and then
	 * decodeString.
	 */
	private static final String optionName = decodeString(toCharArrayXor(""));

	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.setOption(optionName, PrepareUploadMsg.class);
		session.bind(PrepareUploadMsg.class, this);
	}

	public void handle(PrepareUploadMsg message) {
		(isAuthenticated(message.getRequestContext()) ? new UploadPreparingView() : new UploadErrorView()).render(message.getRequest(), message.getResponse());
		// The message is marked handled only after the chosen view has written the response.
		message.setHandled();
	}

	private boolean isAuthenticated(RequestContext rc) {
		// A null authentication sends the request to the error view.
		return rc.getAuthentication() != null;
	}
	
	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();
		// Only a one-character input is altered here, by XOR with a fixed constant; longer input
		// is passed through unchanged.
		if ( chars.length == 1 ) {
			chars[0] = (char) (chars[0] ^ 0x52);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		String key = null;
		char[] result = chars;
		char[] temp = result;
		int index = 0;
		// Each character is XORed with one of five key characters chosen by index % 5, so the key
		// repeats every five positions; result and temp both alias the input array, so it is
		// rewritten in place.
		for ( int size = result.length; index < size; index++ ) {
			char ch = result[index];
			switch ( index % 5 ) {
			case 0: key = "\25"; break;
			case 1: key = "\u0058"; break;
			case 2: key = "\41"; break;
			case 3: key = "\142"; break;
			case 4: key = "\122"; break;
			}
			char ch2 = key.charAt(0);
			temp[index] = (char) (ch ^ ch2);
		}
		// intern() returns the pooled instance, so equal decoded strings share one object.
		return new String(result).intern();
	}
}
