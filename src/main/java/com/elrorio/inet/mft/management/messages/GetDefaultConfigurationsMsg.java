/*
 * Defines an id-only management request, an Assembler that moves it across a stream, and a Handler
 * interface that receives it. Outgoing instances take their id from a GetIdRequest fired on the
 * session, and incoming ones get it from restore's caller. No payload is stored or read: store
 * only checks the class and restore only constructs. accept casts the handler and calls it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDefaultConfigurationsMsg extends ManagerMsg {

	/**
	 * Two labels, each from decode(toChars(literal)). Single-character literals are XORed with the
	 * case-default key before decode. decode XORs every position with a key taken from index % 5
	 * and returns an interned string.
	 */
	private static final String[] names = {
			decode(toChars("")),
			decode(toChars(""))
	};

	/**
	 * The id request runs before construction, so if it fails nothing is built.
	 */
	public static GetDefaultConfigurationsMsg createOutgoing(Session session) {
		return new GetDefaultConfigurationsMsg(session,
				new GetIdRequest(session).fire().getId());
	}

	public GetDefaultConfigurationsMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		// Concatenates names[1] with the id. This message has no further parameters to show.
		return names[1]+id;
	}

	/**
	 * The handler must implement GetDefaultConfigurationsMsg.Handler, or the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetDefaultConfigurationsMsg.Handler) handler).handle(this);
	}

	// XOR-decodes the obfuscated string constants
	private static char[] toChars(String s) {		char[] chars = s.toCharArray();		if (chars.length == 1) {            chars[0] ^= 'z';        }        return chars;	}	private static String decode(char[] chars) {		for (int i = 0, n = chars.length; i < n; i++) {			int key;			switch (i % 5) {				case 0: key = 90; break;				case 1: key = 55; break;				case 2: key = 32; break;				case 3: key = 98; break;				default: key = 122; break;			}			chars[i] ^= key;		}		return new String(chars).intern();	}

    /**
     * Assembler for message type 21. store checks through Assert.areEqual that the message's
     * runtime class is exactly GetDefaultConfigurationsMsg, and puts no bytes on the stream.
     * restore therefore reads none and builds a fresh instance from the session and id.
     */
    public static class Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 21;		}		public Class getMessageClass() {			return GetDefaultConfigurationsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			Assert.areEqual(getMessageClass(), msg.getClass(), text);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			return new GetDefaultConfigurationsMsg(session, id);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length == 1) {	            chars[0] ^= '7';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 81; break;					case 1: key = 60; break;					case 2: key = 49; break;					case 3: key = 19; break;					default: key = 55; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}

	public interface Handler extends EventHandler {
		void handle(GetDefaultConfigurationsMsg msg);
	}
}
