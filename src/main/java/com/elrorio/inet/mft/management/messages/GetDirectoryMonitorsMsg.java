/*
 * Defines a management request that names a domain, together with an Assembler that carries that
 * name over a byte stream and a Handler interface for dispatch. createOutgoing fetches an id with
 * a GetIdRequest on the session and then constructs the message. The constructor refuses a null
 * name, and restore passes through that same constructor. The domain name is the single stored
 * field, so any change to store needs a matching change to restore. accept hands the message to a
 * Handler.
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

public class GetDirectoryMonitorsMsg extends ManagerMsg {

	/**
	 * Set once in the constructor and never null. The Assembler writes and reads this field.
	 */
	private final String domainName;

	/**
	 * Built by decode(toChars(literal)). toChars XORs a lone character with the case-default key.
	 * decode XORs each character with one of five keys chosen by index % 5 (index 9 takes the
	 * default key) and interns the result.
	 */
	private final static String[] names = {	decode(toChars("")),	decode(toChars(""))};

	/**
	 * The id comes from a GetIdRequest on the same session before the constructor is reached.
	 */
	public static GetDirectoryMonitorsMsg createOutgoing(Session session, String domainName) {
		return new GetDirectoryMonitorsMsg(session,
				                new GetIdRequest(session).fire().getId(),
				                    domainName);
	}

	public GetDirectoryMonitorsMsg(Session session, long id, String domainName) {
		super(session, id);
		// Null is rejected for both locally created and restored messages.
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
		// Only names[1] and the id are used. The domain name is left out.
		return names[1]+id;
	}

	/**
	 * Throws ClassCastException if the handler does not implement GetDirectoryMonitorsMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetDirectoryMonitorsMsg.Handler) handler).handle(this);
	}

	// XOR-decodes the obfuscated string constants
	private static char[] toChars(String s) {		char[] chars = s.toCharArray();		if (chars.length == 1) {            chars[0] ^= 2;        }        return chars;	}	private static String decode(char[] chars) {		for (int i = 0, n = chars.length; i < n; i++) {			int key;			switch (i % 5) {				case 0: key = 96; break;				case 1: key = 67; break;				case 2: key = 87; break;				case 3: key = 17; break;				default: key = 2; break;			}			chars[i] ^= key;		}		return new String(chars).intern();	}

    /**
     * Assembler for message type 151. store casts the message and writes its domain name with
     * writeStringEncoded plus this Assembler's decoded text constant. restore must read with
     * readString and the same constant, in the same position, and then rebuilds through the
     * constructor, which checks for null.
     */
    public static class Assembler implements ManagerMsgAssembler {		private final static String text = decode(toChars(""));		public int getMessageType() {			return 151;		}		public Class getMessageClass() {			return GetDirectoryMonitorsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			GetDirectoryMonitorsMsg o = (GetDirectoryMonitorsMsg) msg;			BinaryData.writeStringEncoded(o.getDomainName(), text, stream);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			String domainName = BinaryData.readString(stream, text);			return new GetDirectoryMonitorsMsg(session, id, domainName);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length == 1) {	            chars[0] ^= '>';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 78; break;					case 1: key = 10; break;					case 2: key = 108; break;					case 3: key = 103; break;					default: key = 62; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}

	public interface Handler extends EventHandler {
		void handle(GetDirectoryMonitorsMsg msg);
	}
}
