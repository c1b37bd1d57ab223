/*
 * Wraps a FailoverServiceConfiguration in a manager message. The message is created locally
 * through createOutgoing, using an id from GetIdRequest, or rebuilt by the nested Assembler from a
 * stream. The Assembler stores and restores only the configuration through XmlObjectAssembler;
 * restore receives the id as a parameter instead of reading it. accept dispatches the message to
 * the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {

	private final FailoverServiceConfiguration configuration;
	/**
	 * Decoded once at class load; getName uses the second entry and getParametersString the first.
	 */
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	/**
	 * The id comes from firing a GetIdRequest before construction; restore bypasses this and
	 * passes its own id.
	 */
	public static SetFailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetFailoverServiceConfigurationMsg(session, id, configuration);
	}

	public SetFailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
		super(session, id);

		// The configuration goes through Assert.notNull; the id is handed to ManagerMsg, which
		// exposes it to getParametersString.
		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	public FailoverServiceConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getName() {
		return names[1];
	}

	@Override
	public String getParametersString() {
		// Label followed by the id, so id 7 yields the label with 7 appended.
		return names[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
	}

    /**
     * Alters only a one-character string, using the same XOR value as decodeString's default
     * branch.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 31);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        // Index modulo 5 picks the XOR value, so characters 0 and 5 share a key; the array is
        // modified in place and the interned result is returned.
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 8);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 5);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 124);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 125);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 31);
                }
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 28;
    	}

    	public Class getMessageClass() {
    		return SetFailoverServiceConfigurationMsg.class;
    	}

    	public void store(ManagerMsg m, OutputStream out) throws IOException {
    		SetFailoverServiceConfigurationMsg msg = (SetFailoverServiceConfigurationMsg) m;
    		// The configuration is the whole payload; restore must read it back with
    		// XmlObjectAssembler.restore and cast it to the same type.
    		XmlObjectAssembler.store(msg.getConfiguration(), out);
    	}

    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		FailoverServiceConfiguration configuration = (FailoverServiceConfiguration) XmlObjectAssembler.restore(in);
    		return new SetFailoverServiceConfigurationMsg(session, id, configuration);
    	}
    }

	/**
	 * Target of accept's cast; a handler for this message must implement it.
	 */
	public interface Handler extends EventHandler {
		void handle(SetFailoverServiceConfigurationMsg msg);
	}
}
