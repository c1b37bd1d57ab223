/*
 * Defines a management request that carries one domain name, with a nested Assembler that writes
 * it to and reads it from a byte stream and a Handler interface for dispatch. Senders build it
 * through createOutgoing, which takes an id from a GetIdRequest fired on the session and then runs
 * the constructor. The receiving side rebuilds it in Assembler.restore with an id handed in by its
 * caller. The domain name is the only payload, so store and restore must read and write the same
 * fields in the same order. accept passes the message to a Handler implementation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccountsMsg extends ManagerMsg {

	/**
	 * Never null, which the constructor enforces. It is the only field the Assembler puts on the
	 * stream.
	 */
	private final String domainName;

	/**
	 * Each entry is decode(toChars(literal)). toChars copies the literal, and for a one-character
	 * literal XORs that character with this class's case-default key. decode then XORs every
	 * character with a key chosen by index % 5 (index 7 takes the case-2 key) and interns the
	 * result.
	 */
	private static final String[] names = {decode(toChars("")), decode(toChars(""))};

	/**
	 * If GetIdRequest throws, the constructor never runs and no message is built.
	 */
	public static GetAccountsMsg createOutgoing(Session session, String domainName) {
		return new GetAccountsMsg(session,
				new GetIdRequest(session).fire().getId(),
				domainName);
	}

	public GetAccountsMsg(Session session, long id, String domainName) {
		super(session, id);
		// Rejects a null name here, so restore cannot rebuild a message with a null name either.
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		// names[1] followed by the numeric id. The domain name is not part of this string.
		return names[1] + id;
	}

	/**
	 * The cast throws ClassCastException when the handler does not implement
	 * GetAccountsMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetAccountsMsg.Handler) handler).handle(this);
	}

	// XOR-decodes the obfuscated string constants
	private static char[] toChars(String s) {		char[] chars = s.toCharArray();		if (chars.length == 1) {            chars[0] ^= '|';        }        return chars;	}	private static String decode(char[] chars) {		for (int i = 0, n = chars.length; i < n; i++) {			int key;			switch (i % 5) {				case 0: key = 28; break;				case 1: key = 7; break;				case 2: key = 74; break;				case 3: key = 34; break;				default: key = 124; break;			}			chars[i] ^= key;		}		return new String(chars).intern();	}

    /**
     * Assembler for message type 40. store casts to GetAccountsMsg and writes the domain name with
     * writeStringEncoded, passing the Assembler's own decoded text constant. restore reads it back
     * with readString and the same constant, then goes through the public constructor, which
     * checks for null again.
     */
    public static class Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 40;		}		public Class getMessageClass() {			return GetAccountsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			GetAccountsMsg o = (GetAccountsMsg) msg;			BinaryData.writeStringEncoded(o.getDomainName(), text, stream);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			String domainName = BinaryData.readString(stream, text);			return new GetAccountsMsg(session, id, domainName);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length == 1) {	            chars[0] ^= 0x11;	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 10; break;					case 1: key = 78; break;					case 2: key = 49; break;					case 3: key = 76; break;					default: key = 17; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}

	public interface Handler extends EventHandler {
		void handle(GetAccountsMsg msg);
	}
}
