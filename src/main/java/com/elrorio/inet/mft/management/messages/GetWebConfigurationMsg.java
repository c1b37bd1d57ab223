/*
 * Builds, sends and decodes a manager message with no data of its own that asks for the web
 * configuration; only its id identifies it. createOutgoing fires a GetIdRequest on the session for
 * a fresh id and then builds the message. The nested Assembler ties message type 10 to this class.
 * Its store writes no bytes and only asserts that the message's runtime class matches, and its
 * restore rebuilds from the given id without reading the stream. accept passes the message to a
 * handler that implements the nested Handler.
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

public class GetWebConfigurationMsg extends ManagerMsg {

    public static GetWebConfigurationMsg createOutgoing(Session session) {
        // The id round on the session finishes before construction, so each call issues exactly
        // one id request.
        long id = new GetIdRequest(session).fire().getId();
        return new GetWebConfigurationMsg(session, id);
    }

    public GetWebConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Uses the first names entry; getParametersString uses the second.
        return names[0];
    }

    @Override
    public String getParametersString() {
        // The second table entry joined directly with the id; for id 3 that entry plus "3".
        return names[1] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * GetWebConfigurationMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetWebConfigurationMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a single-character input is changed; longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 46;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        // Each char is XORed with the key for index % 5; index 2 and index 7 both use 52.
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    /**
     * Only 4 reaches the default, since callers pass index % 5.
     */
    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 32;
        case 1:
            return 19;
        case 2:
            return 52;
        case 3:
            return 7;
        default:
            return 46;
        }
    }

    /**
     * Built at class load, before any instance method runs.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    /**
     * Maps type 10 to this class; since store writes nothing, restore must read nothing.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 10;
        }

        public Class getMessageClass() {
            return GetWebConfigurationMsg.class;
        }

        public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
            // Checks the runtime class against getMessageClass, with cipherKey as the third
            // argument to Assert.areEqual; nothing is written to out.
            Assert.areEqual(getMessageClass(), messageParam.getClass(), cipherKey);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // The id comes from the caller and the stream is not touched.
            return new GetWebConfigurationMsg(session, messageId);
        }

        // Decodes the XOR-obfuscated string constant.
        @SuppressWarnings("all")
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 90;
            }
            return chars;
        }

        private static String decryptString(char[] buffer) {
            int length;
            // Same five-key XOR cycle scheme as the outer class, with different keys.
            for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
                buffer[index] ^= getCipherKey(index % 5);
            }
            return new String(buffer).intern();
        }

        /**
         * Called with 0 to 4 only; 4 takes the default.
         */
        private static int getCipherKey(int index) {
            switch (index) {
            case 0:
                return 114;
            case 1:
                return 70;
            case 2:
                return 49;
            case 3:
                return 17;
            default:
                return 90;
            }
        }

        /**
         * Computed once when Assembler loads and used only in the class check in store.
         */
        private static final String cipherKey = decryptString(toXorChars(""));
    }

    /**
     * Handlers that want this message implement this; accept calls handle(this) on them.
     */
    public interface Handler extends EventHandler {
        void handle(GetWebConfigurationMsg msg);
    }
}
