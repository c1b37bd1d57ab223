/*
 * Defines a request message that carries no data beyond its id. createOutgoing gets a fresh id
 * from a GetIdRequest. The nested Assembler links wire type 0x7 to this class; its store only
 * checks the class and writes nothing, and its restore rebuilds the message from session and id.
 * accept sends the message to a Handler by casting, and the display text comes from a static array
 * filled at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetManagerConfigurationMsg extends ManagerMsg {
    public static GetManagerConfigurationMsg createOutgoing(Session session) {
        // fire() must return before the constructor runs, so each outgoing message uses the id
        // that request returns.
        return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * restore calls this with a given id; no id is requested here.
     */
    public GetManagerConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Index 0 is the name and index 1 the parameter prefix.
        return strings[0x0];
    }

    @Override
    public String getParametersString() {
        // Gives the prefix followed by the decimal id; id 7 adds "7".
        return new StringBuilder().append(strings[0x1]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless e implements GetManagerConfigurationMsg.Handler.
     */
    @Override
    protected void accept(EventHandler e) {
        ((GetManagerConfigurationMsg.Handler) e).handle(this);
    }

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        // toCharArray returns a new array, so the input string is never changed.
        char[] chars = s.toCharArray();
        // A one-character input is XORed first with 0x37 (55), decode's key at position 4.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    /**
     * XORs each char with the key for i % 5 (39, 81, 16, 112, 55); index 4 gets 55.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Links type 0x7 to this class; store and restore both handle no fields.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 0x7;
        }

        public Class getMessageClass() {
            return GetManagerConfigurationMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Fails unless the class matches exactly, with message as the text, and writes
            // nothing.
            Assert.areEqual(getMessageClass(), msg.getClass(), message);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream)
                throws IOException {
            // Reads nothing, which matches store.
            return new GetManagerConfigurationMsg(session, id);
        }

        private static final String message = decode(toChars(""));

        // XOR-decodes an encoded string constant
        private static char[] toChars(String s) {
            // A one-character input is XORed first with 0x27 (39), decode's key at position 4.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x27;
            }
            return chars;
        }

        /**
         * Keys cycle through 97, 12, 31, 117, 39; index 6 gives 6 % 5 = 1 and key 12.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receivers implement this so that accept can cast to it and call handle.
     */
    public interface Handler extends EventHandler {
        void handle(GetManagerConfigurationMsg msg);
    }
}
