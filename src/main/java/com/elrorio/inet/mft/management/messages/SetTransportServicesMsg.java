/*
 * Bundles a domain name with two arrays, ServiceDescriptor and Configuration, into a manager
 * message with a numeric id, and moves its body under type 134 through the nested Assembler.
 * createOutgoing gets the id from a GetIdRequest on the session, while restore passes in the id it
 * receives. The Assembler writes the domain name as a keyed string, then the descriptor array,
 * then the configuration array, and restore must read the three back in exactly that order. accept
 * hands the message to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg extends ManagerMsg {

	private final String domainName;

	private final ServiceDescriptor[] descriptors;

	private final Configuration[] configurations;

	private static final String[] strings;

	/**
	 * The infos argument becomes the configurations field, and each call fires its own
	 * GetIdRequest for the id.
	 */
	public static SetTransportServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors, Configuration[] infos) {
		return new SetTransportServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors, infos);
	}

	/**
	 * All three payload references go through Assert.notNull, but the two arrays are not compared,
	 * so their lengths are not required to match.
	 */
	public SetTransportServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptors);
		// Both arrays are stored by reference, so later changes by the caller appear in the
		// getters and in what store writes.
		this.descriptors = descriptors;
		Assert.notNull(configurations);
		this.configurations = configurations;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor[] getDescriptors() {
		return descriptors;
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	@Override
	public String getName() {
		// Index 0 gives the name, and getParametersString uses index 1.
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// For id 15 this returns strings[1] followed by "15".
		return strings[1] + id;
	}

	/**
	 * A handler that does not implement SetTransportServicesMsg.Handler fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SetTransportServicesMsg.Handler)handler).handle(this);
	}

	/**
	 * Only a one-character array is changed, by XOR with 28, and empty or longer arrays come back
	 * as copied.
	 */
	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length == 1) {
			res[0] ^= 28;
		}
		return res;
	}

	/**
	 * XORs each char in place with one of five keys picked by position modulo 5 (position 7 uses
	 * the third key), then interns the result.
	 */
	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?127:
					counter % 5 == 1?53:
					counter % 5 == 2?44:
					counter % 5 == 3?35:
					28;
		}
		return new String(arr).intern();
	}

	static {
		// Runs once at class load and decodes each buffer into the matching slot of strings.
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
    	 * Passed to both writeStringEncoded and readString, so the domain name is written and read
    	 * with the same key.
    	 */
    	private static final String domainKey;

    	public int getMessageType() {
    		// Type code 134, distinct from the other codes in this package (137, 136, 155, 200).
    		return 134;
    	}

    	public Class getMessageClass() {
    		return SetTransportServicesMsg.class;
    	}

    	@Override
    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		SetTransportServicesMsg stsm = (SetTransportServicesMsg) message;
    		// Three values in fixed order: domain name, descriptor array, configuration array.
    		BinaryData.writeStringEncoded(stsm.getDomainName(), domainKey, output);
    		XmlObjectAssembler.store(stsm.getDescriptors(), output);
    		XmlObjectAssembler.store(stsm.getConfigurations(), output);
    	}

    	@Override
    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		// Reads in the same order store wrote; swapping the two array reads would make the
    		// casts below throw ClassCastException.
    		String domainName = BinaryData.readString(input, domainKey);
    		ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(input);
    		Configuration[] configurations = (Configuration[])XmlObjectAssembler.restore(input);
    		// The constructor again rejects a null domain name or a null array read from the
    		// stream.
    		return new SetTransportServicesMsg(session, id, domainName, descriptors, configurations);
    	}

    	/**
    	 * Only a one-character array has its char XORed with 87.
    	 */
    	private static char[] toCharBuffer(String str) {
    		char[] res = str.toCharArray();
    		if (res.length == 1) {
    			res[0] ^= 87;
    		}
    		return res;
    	}

    	/**
    	 * Each char is XORed in place by position modulo 5, and the interned String is returned.
    	 */
    	private static String decodeString(char[] arr) {
    		for (int counter = 0, length; counter < (length = arr.length); counter++) {
    			arr[counter] ^= counter % 5 == 0?84:
    					counter % 5 == 1?85:
    					counter % 5 == 2?102:
    					counter % 5 == 3?96:
    					87;
    		}
    		return new String(arr).intern();
    	}

    	static {
    		domainKey = decodeString(toCharBuffer(""));
    	}
    }

	/**
	 * Receivers implement this to get the message through accept.
	 */
	public interface Handler extends EventHandler {
		void handle(SetTransportServicesMsg msg);
	}
}
