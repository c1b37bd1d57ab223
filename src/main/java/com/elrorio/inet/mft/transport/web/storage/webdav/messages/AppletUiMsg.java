/*
 * Web message for the applet UI, routed by double dispatch: accept casts the handler to the nested
 * Handler interface and calls handle(this). getName returns a name built once at class load.
 * getParametersString always returns an empty string. Unlike the WebDAV messages, it extends
 * WebMsg directly.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AppletUiMsg extends WebMsg {

	private static final String messageName = unscrambleToString(scrambleChars(""));


	public AppletUiMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	
	@Override
	public String getName() {
		return messageName;
	}

	
	@Override
	public String getParametersString() {
		return "";
	}

	
	/**
	 * Throws ClassCastException if the handler does not implement AppletUiMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eh) {
		((AppletUiMsg.Handler) eh).handle(this);
	}
	
	
	private static char[] scrambleChars(String in) {
		char[] chars = in.toCharArray();
		// A one-char input is XORed with 125 here and with 5 at position 0 below.
		if (chars.length == 1) { chars[0] ^= 125;}
		return chars;
	}
	
	/**
	 * Rewrites the array in place using keys 5, 92, 29, 127 and 125 by index mod 5, then interns
	 * the string so equal names share one instance.
	 */
	private static String unscrambleToString(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 5; break;
				case 1: current ^= 92; break;
				case 2: current ^= 29; break;
				case 3: current ^= 127; break;
				default: current ^= 125; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}	
	

    /**
     * Handlers implement this to have accept deliver the message to them.
     */
    public interface Handler extends EventHandler {
        void handle(AppletUiMsg message);
    }
}
