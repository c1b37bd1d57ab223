/*
 * Builds, sends and decodes a manager message with no data of its own that asks for the security
 * service configuration; only its id identifies it. createOutgoing gets a fresh id by firing a
 * GetIdRequest on the session and then builds the message. The nested Assembler ties message type
 * 153 to this class. Its store writes nothing and only asserts that the message's runtime class
 * matches, and its restore rebuilds the message from the id alone without reading the stream.
 * accept passes the message to a handler that implements the nested Handler.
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

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

    public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
        // The id request finishes before the message is built, so each call costs one id round on
        // the session.
        long id = new GetIdRequest(session).fire().getId();
        return new GetSecurityServiceConfigurationMsg(session, id);
    }

    public GetSecurityServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Reads the first entry of the static names table; getParametersString uses the second.
        return names[0];
    }

    @Override
    public String getParametersString() {
        // Joins the second table entry with the id; for id 7 the result is that entry followed
        // directly by "7".
        return names[1] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * GetSecurityServiceConfigurationMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a single-character input is changed; longer inputs pass through unchanged to
        // decryptString.
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        // Each char is XORed with a key that depends on its position modulo 5, so position 1 and
        // position 6 get the same key, 72.
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    /**
     * Reached only with values 0 to 4; the value 4 takes the default.
     */
    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 43;
        case 1:
            return 72;
        case 2:
            return 13;
        case 3:
            return 34;
        default:
            return 96;
        }
    }

    /**
     * Built once at class load, before any instance can call getName or getParametersString.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    /**
     * Maps type 153 to this class; store and restore must stay paired, and since store writes no
     * bytes, restore reads none.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 153;
        }

        public Class getMessageClass() {
            return GetSecurityServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
            // The only work in store: it compares the expected class with the actual one and
            // passes cipherKey as the third argument to Assert.areEqual.
            Assert.areEqual(getMessageClass(), messageParam.getClass(), cipherKey);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // The stream is left untouched because store wrote nothing for this type.
            return new GetSecurityServiceConfigurationMsg(session, messageId);
        }

        // Decodes the XOR-obfuscated string constant.
        @SuppressWarnings("all")
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 32;
            }
            return chars;
        }

        private static String decryptString(char[] buffer) {
            int length;
            // Same position-keyed XOR as the outer class, with this class's own five-key cycle.
            for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
                buffer[index] ^= getCipherKey(index % 5);
            }
            return new String(buffer).intern();
        }

        /**
         * Keys for positions 1 and 2 are both 72; the value 4 reaches the default.
         */
        private static int getCipherKey(int index) {
            switch (index) {
            case 0:
                return 40;
            case 1:
                return 72;
            case 2:
                return 72;
            case 3:
                return 61;
            default:
                return 32;
            }
        }

        /**
         * Computed once when Assembler loads and used only as the argument to the class check in
         * store.
         */
        private static final String cipherKey = decryptString(toXorChars(""));
    }

    /**
     * Handlers that want this message implement this; accept calls handle(this) on them.
     */
    public interface Handler extends EventHandler {
        void handle(GetSecurityServiceConfigurationMsg msg);
    }
}
