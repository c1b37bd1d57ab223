/*
 * Carries a domain name and a ServiceDescriptor as a manager message with its own id. A message is
 * built either locally through createOutgoing or from a stream by the nested Assembler. The
 * Assembler writes the domain name as a key-encoded string and then the descriptor through
 * XmlObjectAssembler, and restore reads them back in that same order. accept passes the message to
 * a handler that implements the nested Handler interface.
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

public class SetEventServiceMsg extends ManagerMsg {

	private final String domainName;
	private final ServiceDescriptor descriptor;
	/**
	 * Built once at class load through xorChars and then decodeString; getParametersString uses
	 * the first entry as a prefix and getName returns the second.
	 */
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	/**
	 * Gets a fresh id by firing a GetIdRequest on the session before the message is built;
	 * incoming messages skip this and call the constructor with the id they were given.
	 */
	public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetEventServiceMsg(session, id, domainName, descriptor);
	}

	public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
		super(session, id);

		// Both fields go through Assert.notNull before they are stored.
		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(descriptor);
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
		return names[1];
	}

	@Override
	public String getParametersString() {
		// Appends the id to the label, so an id of 42 gives that label followed by 42.
		return names[0] + id;
	}

	/**
	 * The cast means a handler that does not implement the nested Handler fails with a
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SetEventServiceMsg.Handler) handler).handle(this);
	}

    /**
     * Changes only a one-character input, XORing it with the same value that decodeString's
     * default branch uses; empty or longer input passes through unchanged. toCharArray supplies a
     * new array, which decodeString then modifies.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 19);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        // Each char is XORed with one of five values chosen by its index modulo keyLen, so index 7
        // takes case 2 and index 9 takes the default branch; the array is changed in place and the
        // result is interned.
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 109);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 29);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 56);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 84);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 19);
                }
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Passed to both writeStringEncoded and readString, so store and restore use the same key
    	 * for the domain name.
    	 */
    	private static final String domainKey = decodeString(xorChars(""));

    	public int getMessageType() {
    		return 135;
    	}

    	public Class getMessageClass() {
    		return SetEventServiceMsg.class;
    	}

    	/**
    	 * Writes the domain name before the descriptor; restore reads in exactly this order, so
    	 * reordering either side would misread the stream.
    	 */
    	public void store(ManagerMsg m, OutputStream out) throws IOException {
    		SetEventServiceMsg msg = (SetEventServiceMsg) m;
    		BinaryData.writeStringEncoded(msg.getDomainName(), domainKey, out);
    		XmlObjectAssembler.store(msg.getDescriptor(), out);
    	}

    	/**
    	 * Uses the id it is given rather than calling createOutgoing, so no new id is requested
    	 * for incoming data; the cast expects the restored object to be a ServiceDescriptor.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		String domainName = BinaryData.readString(in, domainKey);
    		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
    		return new SetEventServiceMsg(session, id, domainName, descriptor);
    	}

        /**
         * Same scheme as the outer helpers but with its own five key values, which domainKey is
         * decoded with.
         */
        private static char[] xorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 105);
            }
            return chars;
        }
        private static String decodeString(char[] s) {
            char[] chars = s;
            for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
                switch (i % keyLen) {
                    case 0:
                        chars[i] = (char)(chars[i] ^ 74);
                        break;
                    case 1:
                        chars[i] = (char)(chars[i] ^ 27);
                        break;
                    case 2:
                        chars[i] = (char)(chars[i] ^ 62);
                        break;
                    case 3:
                        chars[i] = (char)(chars[i] ^ 50);
                        break;
                    default: {
                        chars[i] = (char) (chars[i] ^ 105);
                    }
                }
            }
            return new String(chars).intern();
        }

    }

	/**
	 * accept dispatches to this callback, so any handler for this message must implement it.
	 */
	public interface Handler extends EventHandler {
		void handle(SetEventServiceMsg msg);
	}
}
