/*
 * Wraps a ManagerConfiguration in a manager message. The message comes either from createOutgoing,
 * which first obtains an id through GetIdRequest, or from the nested Assembler, which restores the
 * configuration with XmlObjectAssembler and reuses the id it is given. store writes nothing but
 * the configuration. accept passes the message to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg extends ManagerMsg {

	private final ManagerConfiguration configuration;
	/**
	 * Decoded once at class load; getName uses the first entry and getParametersString the second.
	 */
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	/**
	 * Requests a new id before construction; restore never calls this and supplies its own id.
	 */
	public static SetManagerConfigurationMsg createOutgoing(Session session, ManagerConfiguration configuration) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetManagerConfigurationMsg(session, id, configuration);
	}

	public SetManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
		super(session, id);

		// The configuration goes through Assert.notNull before it is stored.
		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	public ManagerConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		// The second label followed by the id, so id 12 gives that label with 12 appended.
		return names[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetManagerConfigurationMsg.Handler) handler).handle(this);
	}

    /**
     * Leaves empty and multi-character input untouched and XORs a single character with the
     * default-branch value.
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
        // XOR values are picked by index modulo five, so index 10 takes case 0; the array is
        // modified in place and then interned.
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 123);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 14);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 56);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 67);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 82);
                }
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 9;
    	}

    	public Class getMessageClass() {
    		return SetManagerConfigurationMsg.class;
    	}

    	/**
    	 * Writes only the configuration; restore must read it back with the matching
    	 * XmlObjectAssembler call.
    	 */
    	public void store(ManagerMsg m, OutputStream out) throws IOException {
    		SetManagerConfigurationMsg msg = (SetManagerConfigurationMsg) m;
    		XmlObjectAssembler.store(msg.getConfiguration(), out);
    	}

    	/**
    	 * The cast expects the stream to hold a ManagerConfiguration as written by store.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(in);
    		return new SetManagerConfigurationMsg(session, id, configuration);
    	}
    }

	/**
	 * Handlers for this message must implement this interface for accept's cast to succeed.
	 */
	public interface Handler extends EventHandler {
		void handle(SetManagerConfigurationMsg msg);
	}
}
