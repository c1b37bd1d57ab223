/*
 * WebDAV COPY message. The constructor passes both contexts to WebDavMsg and is declared to throw
 * Exception. getName returns a constant built when the class loads. accept sends the message to a
 * CopyMsg.Handler through a cast. The nested Handler is the callback a handler implements to
 * receive it.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CopyMsg extends WebDavMsg {

	private static final String messageName = unscrambleToString(scrambleChars(""));


	public CopyMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
		super(requestContext, responseContext);
	}

	
	@Override
	public String getName() {
		return messageName;
	}

	
	/**
	 * The cast throws ClassCastException for a handler that does not implement CopyMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eh) {
		((CopyMsg.Handler) eh).handle(this);
	}
	

	private static char[] scrambleChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) { chars[0] ^= 70;}
		return chars;
	}
	
	/**
	 * Keys 64, 42, 17, 32 and 70 by index mod 5, applied in place. A one-char input meets 70 in
	 * scrambleChars and then 64 here.
	 */
	private static String unscrambleToString(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 64; break;
				case 1: current ^= 42; break;
				case 2: current ^= 17; break;
				case 3: current ^= 32; break;
				default: current ^= 70; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}	

    public interface Handler extends EventHandler {
        void handle(CopyMsg message);
    }
}
