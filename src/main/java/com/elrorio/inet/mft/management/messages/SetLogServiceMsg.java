/*
 * Carries a domain name, a ServiceDescriptor and a LogConfiguration as one manager message. The
 * message is created locally through createOutgoing, with an id from GetIdRequest, or rebuilt from
 * a stream by the nested Assembler. The Assembler writes the domain name as a key-encoded string,
 * then the descriptor and the configuration through XmlObjectAssembler, and restore reads the
 * three back in that order. accept dispatches the message to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg extends ManagerMsg {

	private final String domainName;
	private final ServiceDescriptor descriptor;
	private final LogConfiguration configuration;
	/**
	 * Decoded once at class load; getName returns the first entry and getParametersString prefixes
	 * the id with the second.
	 */
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	/**
	 * Obtains the id by firing a GetIdRequest first, so only outgoing messages request a new id.
	 */
	public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
	}

	public SetLogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
		super(session, id);

		// All three fields go through Assert.notNull before they are stored.
		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(descriptor);
		this.descriptor = descriptor;

		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public LogConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		// An id of 3 yields the second label with 3 appended.
		return names[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetLogServiceMsg.Handler) handler).handle(this);
	}

    /**
     * Only single-character input is changed, by the value that decodeString's default branch also
     * uses.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 99);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        // The XOR value cycles with period five by index, so indexes 1, 6 and 11 all take case 1;
        // the array is changed in place and the result is interned.
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 71);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 116);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 32);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 75);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 99);
                }
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Shared by writeStringEncoded and readString, so the domain name is encoded and decoded
    	 * with the same key.
    	 */
    	private static final String domainKey = decodeString(xorChars(""));

    	public int getMessageType() {
    		return 133;
    	}

    	public Class getMessageClass() {
    		return SetLogServiceMsg.class;
    	}

    	/**
    	 * The order is domain name, descriptor, configuration; restore reads the same sequence,
    	 * and both XML objects come from one stream, so their order cannot be swapped on one side
    	 * alone.
    	 */
    	public void store(ManagerMsg m, OutputStream out) throws IOException {
    		SetLogServiceMsg msg = (SetLogServiceMsg) m;
    		BinaryData.writeStringEncoded(msg.getDomainName(), domainKey, out);
    		XmlObjectAssembler.store(msg.getDescriptor(), out);
    		XmlObjectAssembler.store(msg.getConfiguration(), out);
    	}

    	/**
    	 * The two casts assume the stream holds the descriptor first and the configuration second,
    	 * matching store.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		String domainName = BinaryData.readString(in, domainKey);
    		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
    		LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(in);
    		return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
    	}

        /**
         * A separate copy of the helpers with its own key values, used to decode domainKey.
         */
        private static char[] xorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 82);
            }
            return chars;
        }
        private static String decodeString(char[] s) {
            char[] chars = s;
            // Same five-slot cycle as the outer decodeString, with different values in each slot.
            for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
                switch (i % keyLen) {
                    case 0:
                        chars[i] = (char)(chars[i] ^ 54);
                        break;
                    case 1:
                        chars[i] = (char)(chars[i] ^ 10);
                        break;
                    case 2:
                        chars[i] = (char)(chars[i] ^ 43);
                        break;
                    case 3:
                        chars[i] = (char)(chars[i] ^ 83);
                        break;
                    default: {
                        chars[i] = (char) (chars[i] ^ 82);
                    }
                }
            }
            return new String(chars).intern();
        }

    }

	/**
	 * Target of accept's cast; any handler for this message implements it.
	 */
	public interface Handler extends EventHandler {
		void handle(SetLogServiceMsg msg);
	}
}
