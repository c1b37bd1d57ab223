/*
 * Defines a management request with no payload beyond the id it inherits, plus an Assembler for
 * the stream and a Handler interface for dispatch. createOutgoing takes an id from a GetIdRequest
 * on the session before it constructs the message. On the receiving side, Assembler.restore builds
 * a new instance from the supplied id without reading the stream. accept routes the message to a
 * Handler.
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

public class GetDBDriversMsg extends ManagerMsg {

	/**
	 * decode(toChars(literal)) builds both labels. A one-character literal is first XORed with the
	 * case-default key. decode then XORs each character by a key cycling on index % 5 (index 5
	 * wraps back to case 0) and interns the string.
	 */
	private static final String[] names = {decode(toChars("")), decode(toChars(""))};

	public static GetDBDriversMsg createOutgoing(Session session) {
		// Fetches the id first, so a throwing GetIdRequest leaves no message behind.
		return new GetDBDriversMsg(session, new GetIdRequest(session).fire().getId());
	}

	public GetDBDriversMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		// Label plus id, for example names[1] followed by 42 when the id is 42.
		return names[1] + id;
	}

	/**
	 * A handler that lacks GetDBDriversMsg.Handler causes a ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetDBDriversMsg.Handler) handler).handle(this);
	}

	// XOR-decodes the obfuscated string constants
	private static char[] toChars(String s) {		char[] chars = s.toCharArray();		if (chars.length == 1) {            chars[0] ^= 'b';        }        return chars;	}	private static String decode(char[] chars) {		for (int i = 0, n = chars.length; i < n; i++) {			int key;			switch (i % 5) {				case 0: key = 105; break;				case 1: key = 47; break;				case 2: key = 68; break;				case 3: key = 118; break;				default: key = 98; break;			}			chars[i] ^= key;		}		return new String(chars).intern();	}

    /**
     * Assembler for message type 18. store writes nothing to the stream and only passes the
     * expected and actual message classes to Assert.areEqual. Class objects compare by identity,
     * so an instance of a subclass does not match. restore reads nothing, which keeps both sides
     * in step.
     */
    public static class Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 18;		}		public Class getMessageClass() {			return GetDBDriversMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			Assert.areEqual(getMessageClass(), msg.getClass(), text);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			return new GetDBDriversMsg(session, id);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length == 1) {	            chars[0] ^= '[';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 30; break;					case 1: key = 69; break;					case 2: key = 98; break;					case 3: key = 43; break;					default: key = 91; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}

	public interface Handler extends EventHandler {
		void handle(GetDBDriversMsg msg);
	}
}
