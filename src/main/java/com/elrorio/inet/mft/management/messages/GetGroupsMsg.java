/*
 * Defines a request message that carries one domain name besides its id. createOutgoing gets a
 * fresh id from a GetIdRequest and the constructor rejects a null name. The nested Assembler links
 * wire type 0x32 to this class and writes and reads the name with BinaryData, passing message to
 * both calls. accept sends the message to a Handler by casting. Display text comes from a static
 * array filled at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg extends ManagerMsg {
    public static GetGroupsMsg createOutgoing(Session session, String domainName) {
        // The id comes from the result of fire(), so every outgoing message gets a new id, not one
        // from the caller.
        return new GetGroupsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetGroupsMsg(Session session, long id, String domainName) {
        super(session, id);
        // restore also goes through this constructor, so a null name is rejected both for built
        // and for received messages.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        // Index 1 is the name and index 0 the prefix used by getParametersString.
        return strings[0x1];
    }

    @Override
    public String getParametersString() {
        // Includes only the id and leaves out domainName; with id 9, the text is the prefix
        // followed by "9".
        return new StringBuilder().append(strings[0x0]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements GetGroupsMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetGroupsMsg.Handler) handler).handle(this);
    }

    private final String domainName;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        // toCharArray returns a new array, so the string passed in is never changed.
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed first with 0x5a (90), which is also decode's key at
        // position 4.
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for i % 5 (71, 3, 117, 57, 90); index 3 uses 57 and
     * index 8 also uses 57.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * store and restore must handle the same single string field in the same position.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 0x32;
        }

        public Class getMessageClass() {
            return GetGroupsMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            GetGroupsMsg getGroupsMsg = (GetGroupsMsg)msg;
            // Writes the domain name with message as the second argument; restore must read with
            // the same value so that both ends agree.
            BinaryData.writeStringEncoded(getGroupsMsg.getDomainName(), message, stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream)
                throws IOException {
            // Reads the name back in the same order store wrote it, then builds the message, whose
            // constructor checks the result for null.
            String domainName = BinaryData.readString(stream, message);
            return new GetGroupsMsg(session, id, domainName);
        }

        /**
         * Uses the Assembler's own decode, whose keys differ from the outer class's keys.
         */
        private static final String message = decode(toChars(""));

        // XOR-decodes an encoded string constant
        private static char[] toChars(String s) {
            // A one-character input is XORed first with 7, the same key decode uses at position 4.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 7;
            }
            return chars;
        }

        /**
         * Keys cycle through 7, 95, 43, 3, 7; index 0 and index 4 both use 7.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receivers implement this; accept relies on it through a cast.
     */
    public interface Handler extends EventHandler {
        void handle(GetGroupsMsg msg);
    }
}
