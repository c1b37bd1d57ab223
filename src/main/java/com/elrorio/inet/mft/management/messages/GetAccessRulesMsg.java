/*
 * Carries a request for the access rules of one domain, named by its domain name, as a manager
 * message with a numeric id. createOutgoing draws the id from GetIdRequest. The nested Assembler
 * writes only the domain name under message type 90, using BinaryData with a key from its own
 * static table, and reads it back to rebuild the message with an id supplied by its caller. accept
 * dispatches to a GetAccessRulesMsg.Handler.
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

public class GetAccessRulesMsg extends ManagerMsg {

    /**
     * Final and never null once the constructor's Assert.notNull passes.
     */
    private final String domainName;

    /**
     * Fires a GetIdRequest on the same session to obtain a fresh id, then builds the message.
     */
    public static GetAccessRulesMsg createOutgoing(Session session, String domainName) {
        return new GetAccessRulesMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetAccessRulesMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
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
     * The handler must implement GetAccessRulesMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetAccessRulesMsg.Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * A one-character input gets XOR 105 here and XOR 41 at index 0 in decodeString, a net XOR of
     * 64.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 105);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            // The key depends on i % 5. Index 4 and index 9, for example, both use key 105.
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 90. store writes only the domain name and restore reads only
     * that, so both sides must use the same domainNameKey.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 90;
        }

        public Class getMessageClass() {
            return GetAccessRulesMsg.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            // The string is encoded with domainNameKey, and restore passes the same key to
            // BinaryData.readString.
            BinaryData.writeStringEncoded(((GetAccessRulesMsg) response).getDomainName(), domainNameKey, out);
        }

        public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
            String domainName = BinaryData.readString(in, domainNameKey);
            return new GetAccessRulesMsg(session, rid, domainName);
        }

        /**
         * The unqualified calls resolve to the Assembler's own decodeString and prepareChars, so
         * the key goes through the 12, 80, 26, 92, 44 table rather than the outer one.
         */
        private static final String domainNameKey = decodeString(prepareChars(""));

        // XORs the characters in place with a repeating five-value key
        private static String decodeString(char[] chars) {
            int charsLength = chars.length;
            char[] tmp = chars;
            for (int i = 0; charsLength > i; i++) {
                char tmpChar = tmp[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 44;
                        break;
                }
                tmp[i] = (char) (tmpChar ^ key);
            }
            return new String(tmp).intern();
        }

        /**
         * A one-character input is XORed with 44 here and with 12 at index 0, a net XOR of 32.
         */
        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 44);
            }
            return chars;
        }
    }

    /**
     * Implemented by receivers that accept passes GetAccessRulesMsg instances to.
     */
    public interface Handler extends EventHandler {
        void handle(GetAccessRulesMsg msg);
    }
}
