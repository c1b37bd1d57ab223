/*
 * Wraps one FailoverServiceConfiguration in a manager message with a numeric id. createOutgoing
 * takes a new id from GetIdRequest. The nested Assembler stores the configuration through
 * XmlObjectAssembler under message type 27 and restores it with an id supplied by its caller.
 * accept dispatches to a FailoverServiceConfigurationMsg.Handler.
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

public class FailoverServiceConfigurationMsg extends ManagerMsg {

    /**
     * Set once in the constructor and never null after Assert.notNull passes.
     */
    private final FailoverServiceConfiguration configuration;

    /**
     * A new id is drawn by firing a GetIdRequest on the session before construction. Incoming
     * messages instead pass the id read from the stream to the constructor.
     */
    public static FailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        return new FailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public FailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The handler must implement FailoverServiceConfigurationMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FailoverServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * A one-character input is XORed with 11 here and then with 92 at index 0 in decodeString, a
     * net XOR of 87.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            // The key cycles by position. Index 3 gives key 75, and index 8 gives 8 % 5 = 3, which
            // is also key 75.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 27;
        }

        public Class getMessageClass() {
            return FailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            // The configuration is the only field written. The id is not part of the stored
            // payload.
            XmlObjectAssembler.store(((FailoverServiceConfigurationMsg) response).getConfiguration(), out);
        }

        public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
            // The restored object must be a FailoverServiceConfiguration, or the cast throws
            // ClassCastException.
            FailoverServiceConfiguration config = (FailoverServiceConfiguration) XmlObjectAssembler.restore(in);
            return new FailoverServiceConfigurationMsg(session, rid, config);
        }
    }

    public interface Handler extends EventHandler {
        void handle(FailoverServiceConfigurationMsg msg);
    }
}
