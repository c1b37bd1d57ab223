/*
 * WebDAV OPTIONS message. It forwards the request and response contexts to WebDavMsg in a
 * constructor declared to throw Exception. It returns a name built once when the class loads. In
 * accept it hands itself to an OptionsMsg.Handler through a cast.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class OptionsMsg extends WebDavMsg {

	private static final String messageName = unscrambleToString(scrambleChars(""));

	
	public OptionsMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
		super(requestContext, responseContext);
	}

	
	@Override
	public String getName() {
		return messageName;
	}

	
	/**
	 * Handlers that do not implement OptionsMsg.Handler cause ClassCastException here.
	 */
	@Override
	protected void accept(EventHandler eh) {
		((OptionsMsg.Handler) eh).handle(this);
	}

	
	private static char[] scrambleChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) { chars[0] ^= 74;}
		return chars;
	}
	
	/**
	 * In-place XOR with 86, 18, 64, 50 or 74 chosen by index mod 5. A one-char input also carries
	 * the 74 applied in scrambleChars.
	 */
	private static String unscrambleToString(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 86; break;
				case 1: current ^= 18; break;
				case 2: current ^= 64; break;
				case 3: current ^= 50; break;
				default: current ^= 74; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}

    public interface Handler extends EventHandler {
        void handle(OptionsMsg message);
    }
}
