/*
 * Defines a request message that carries no data beyond its id. createOutgoing gets a fresh id
 * from a GetIdRequest. The nested Assembler links wire type 0xD (13) to this class; its store
 * writes nothing and its restore rebuilds the message from session and id alone. accept sends the
 * message to a Handler by casting, and the display text comes from a static array filled at class
 * load.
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

public class GetKeystoreMsg extends ManagerMsg {
    public static GetKeystoreMsg createOutgoing(Session session) {
        // fire() must return before the constructor runs, so the new message always uses the id
        // from that request.
        return new GetKeystoreMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * restore calls this with a given id; no id request happens here.
     */
    public GetKeystoreMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Here index 0 is the name and index 1 the prefix, the reverse of some sibling message
        // classes, so the order of the entries matters.
        return strings[0x0];
    }

    @Override
    public String getParametersString() {
        // Gives the prefix followed by the decimal id; id 13 adds "13".
        return new StringBuilder().append(strings[0x1]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements GetKeystoreMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetKeystoreMsg.Handler) handler).handle(this);
    }

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        // toCharArray makes a new array, so the XOR below changes only that copy.
        char[] chars = s.toCharArray();
        // A one-character input is XORed first with 0x56 (86), decode's key at position 4.
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * Applies the key for i % 5 (105, 81, 92, 3, 86) to each char in place; index 6 gives 6 % 5 =
     * 1 and key 81.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Links type 0xD to this class; store and restore both handle no fields.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 0xD;
        }

        public Class getMessageClass() {
            return GetKeystoreMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Checks for an exact class match, with message as the failure text, and writes
            // nothing.
            Assert.areEqual(getMessageClass(), msg.getClass(), message);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream)
                throws IOException {
            // Reads nothing, so it matches store.
            return new GetKeystoreMsg(session, id);
        }

        private static final String message = decode(toChars(""));

        // XOR-decodes an encoded string constant
        private static char[] toChars(String s) {
            // A one-character input is XORed first with 0x63 (99), the same key decode uses at
            // position 4.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x63;
            }
            return chars;
        }

        /**
         * Keys cycle through 4, 109, 26, 36, 99, which differ from the outer decode's keys.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receivers implement this so that accept can dispatch to them.
     */
    public interface Handler extends EventHandler {
        void handle(GetKeystoreMsg msg);
    }
}
