/*
 * Bundles a domain name and one ServiceDescriptor into a manager message with a numeric id, and
 * moves its body under type 200 through the nested Assembler. createOutgoing gets the id from a
 * GetIdRequest on the session, while restore passes in the id it receives. The Assembler writes
 * the domain name as a keyed string and then the descriptor through XmlObjectAssembler, and
 * restore reads them back in the same order. accept dispatches to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg extends ManagerMsg {

	private final String domainName;

	private final ServiceDescriptor descriptor;

	private static final String[] strings;

	public static SetSyslogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
		// Fires a new GetIdRequest per call to get the id.
		return new SetSyslogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
	}

	public SetSyslogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
		super(session, id);
		// Only domainName is checked; the descriptor is stored as given, so getDescriptor may
		// return null and store then passes null to XmlObjectAssembler.
		Assert.notNull(domainName);
		this.domainName = domainName;
		this.descriptor = descriptor;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public String getName() {
		// Index 0 gives the name, and getParametersString prefixes the id with index 1.
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// For id 9 this returns strings[1] followed by "9".
		return strings[1] + id;
	}

	/**
	 * A handler that does not implement SetSyslogServiceMsg.Handler fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SetSyslogServiceMsg.Handler)handler).handle(this);
	}

	/**
	 * Only a one-character array has its char XORed with 114, and others are returned as copied.
	 */
	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length == 1) {
			res[0] ^= 114;
		}
		return res;
	}

	/**
	 * XORs each char in place by position modulo 5 and interns the result.
	 */
	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?73:
					counter % 5 == 1?46:
					counter % 5 == 2?9:
					counter % 5 == 3?114:
					114;
		}
		return new String(arr).intern();
	}

	static {
		// Decodes both buffers once at class load, so strings[i] comes from cArray[i].
		int i = 0;
		char[][] cArray = new char[][] {
				toCharBuffer(""),
				toCharBuffer("")
		};
		strings = new String[cArray.length];
		while (i < strings.length) { strings[i] = decodeString(cArray[i]); ++i; } 
	}

    public static class Assembler
    implements ManagerMsgAssembler {

    	/**
    	 * Both store and restore pass this key to BinaryData for the domain name.
    	 */
    	private static final String domainKey;

    	public int getMessageType() {
    		// Type code 200, distinct from the other codes in this package (137, 136, 155, 134).
    		return 200;
    	}

    	public Class getMessageClass() {
    		return SetSyslogServiceMsg.class;
    	}

    	@Override
    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		SetSyslogServiceMsg ssrm = (SetSyslogServiceMsg) message;
    		// Field order is domain name and then descriptor, and restore depends on it.
    		BinaryData.writeStringEncoded(ssrm.getDomainName(), domainKey, output);
    		XmlObjectAssembler.store(ssrm.getDescriptor(), output);
    	}

    	@Override
    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		String domainName = BinaryData.readString(input, domainKey);
    		// The cast is applied to whatever XmlObjectAssembler returns, after the domain name
    		// has been read.
    		ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(input);
    		return new SetSyslogServiceMsg(session, id, domainName, descriptor);
    	}

    	/**
    	 * Only a one-character array is changed, by XOR with 2.
    	 */
    	private static char[] toCharBuffer(String str) {
    		char[] res = str.toCharArray();
    		if (res.length == 1) {
    			res[0] ^= 2;
    		}
    		return res;
    	}

    	/**
    	 * Each char is XORed in place with one of five keys chosen by position modulo 5, and the
    	 * result is interned.
    	 */
    	private static String decodeString(char[] arr) {
    		for (int counter = 0, length; counter < (length = arr.length); counter++) {
    			arr[counter] ^= counter % 5 == 0?54:
    					counter % 5 == 1?109:
    					counter % 5 == 2?83:
    					counter % 5 == 3?35:
    					2;
    		}
    		return new String(arr).intern();
    	}

    	static {
    		domainKey = decodeString(toCharBuffer(""));
    	}
    }

	public interface Handler extends EventHandler {
		void handle(SetSyslogServiceMsg msg);
	}
}
