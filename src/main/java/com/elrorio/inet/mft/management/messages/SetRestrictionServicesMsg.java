/*
 * Bundles a domain name and an array of ServiceDescriptor into a manager message with a numeric
 * id, and moves its body through the nested Assembler under type 136. createOutgoing gets a fresh
 * id from a GetIdRequest on the session, while restore passes in an id it was given. The Assembler
 * writes the domain name as a keyed string and then the whole array through XmlObjectAssembler,
 * and restore reads them back in that order and casts the second value to ServiceDescriptor[].
 * accept hands the message to the nested Handler.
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

public class SetRestrictionServicesMsg extends ManagerMsg {

	private final String domainName;

	private final ServiceDescriptor[] descriptors;

	private static final String[] strings;

	public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors) {
		// Fires a new GetIdRequest per call to get the id before construction.
		return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
	}

	public SetRestrictionServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		// Only the array reference is checked, so an empty array is accepted and null elements are
		// not examined.
		Assert.notNull(descriptors);
		// Stores the caller's array by reference, so later changes to it by the caller show
		// through getDescriptors and reach store.
		this.descriptors = descriptors;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor[] getDescriptors() {
		return descriptors;
	}

	@Override
	public String getName() {
		// The table indices are the reverse of SetPasswordServiceMsg: index 1 gives the name here
		// and index 0 prefixes the id.
		return strings[1];
	}

	@Override
	public String getParametersString() {
		// For id 7 this yields strings[0] followed by "7".
		return strings[0] + id;
	}

	/**
	 * A handler that does not implement SetRestrictionServicesMsg.Handler fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SetRestrictionServicesMsg.Handler)handler).handle(this);
	}

	/**
	 * Only a one-character array is changed, by XOR with 85, and empty or longer arrays come back
	 * as copied.
	 */
	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length == 1) {
			res[0] ^= 85;
		}
		return res;
	}

	/**
	 * Each char is XORed in place with one of five keys picked by position modulo 5, and the
	 * interned String is returned.
	 */
	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?9:
					counter % 5 == 1?36:
					counter % 5 == 2?27:
					counter % 5 == 3?89:
					85;
		}
		return new String(arr).intern();
	}

	static {
		// Decodes each buffer once at class load, so strings[i] matches cArray[i].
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

    	private static final String domainKey;

    	/**
    	 * Type code 136, distinct from the other codes in this package (137, 155, 200, 134).
    	 */
    	public int getMessageType() {
    		return 136;
    	}

    	public Class getMessageClass() {
    		return SetRestrictionServicesMsg.class;
    	}

    	@Override
    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		SetRestrictionServicesMsg srsm = (SetRestrictionServicesMsg) message;
    		BinaryData.writeStringEncoded(srsm.getDomainName(), domainKey, output);
    		// The array is written as one value, so restore must read one value back and cast it
    		// to ServiceDescriptor[].
    		XmlObjectAssembler.store(srsm.getDescriptors(), output);
    	}

    	@Override
    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		// The domain name must be read first because store wrote it before the array.
    		String domainName = BinaryData.readString(input, domainKey);
    		ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(input);
    		// Building through the constructor rejects a null domain name or array from the
    		// stream.
    		return new SetRestrictionServicesMsg(session, id, domainName, descriptors);
    	}

    	private static char[] toCharBuffer(String str) {
    		char[] res = str.toCharArray();
    		if (res.length == 1) {
    			res[0] ^= 114;
    		}
    		return res;
    	}

    	private static String decodeString(char[] arr) {
    		for (int counter = 0, length; counter < (length = arr.length); counter++) {
    			arr[counter] ^= counter % 5 == 0?37:
    					counter % 5 == 1?65:
    					counter % 5 == 2?38:
    					counter % 5 == 3?113:
    					114;
    		}
    		return new String(arr).intern();
    	}

    	static {
    		domainKey = decodeString(toCharBuffer(""));
    	}
    }

	public interface Handler extends EventHandler {
		void handle(SetRestrictionServicesMsg msg);
	}
}
