/*
 * Builds, sends and decodes a manager heartbeat message with no data of its own; only its id
 * identifies it. createOutgoing fires a GetIdRequest on the session for a fresh id and then builds
 * the message. The nested Assembler ties message type 5 to this class. Its store writes nothing
 * after checking the message's runtime class, and its restore rebuilds from the id alone. accept
 * passes the message to a handler that implements HeartBeatMsg.Handler.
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

public class HeartBeatMsg extends ManagerMsg {

    public static HeartBeatMsg createOutgoing(Session session) {
        // Each heartbeat first costs one id request on the session, which finishes before the
        // message is built.
        long id = new GetIdRequest(session).fire().getId();
        return new HeartBeatMsg(session, id);
    }

    public HeartBeatMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Uses the second names entry; getParametersString uses the first.
        return names[1];
    }

    @Override
    public String getParametersString() {
        // The first table entry joined directly with the id; for id 9 that entry plus "9".
        return names[0] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement HeartBeatMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((HeartBeatMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a single-character input is changed; longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        // Each char is XORed with the key for index % 5, so the keys cycle 57, 27, 96, 85, 13.
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 57;
        case 1:
            return 27;
        case 2:
            return 96;
        case 3:
            return 85;
        default:
            return 13;
        }
    }

    /**
     * Filled at class load, ahead of any call to getName or getParametersString.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    /**
     * Maps type 5 to this class; store writes no bytes, so restore reads none.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 5;
        }

        public Class getMessageClass() {
            return HeartBeatMsg.class;
        }

        public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
            // Only checks that the message's runtime class is HeartBeatMsg, passing cipherKey as
            // the third argument to Assert.areEqual.
            Assert.areEqual(getMessageClass(), messageParam.getClass(), cipherKey);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // The stream is left untouched; the id comes from the caller.
            return new HeartBeatMsg(session, messageId);
        }

        // Decodes the XOR-obfuscated string constant.
        @SuppressWarnings("all")
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 102;
            }
            return chars;
        }

        private static String decryptString(char[] buffer) {
            int length;
            // Same position-keyed XOR as the outer class, using this Assembler's five keys.
            for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
                buffer[index] ^= getCipherKey(index % 5);
            }
            return new String(buffer).intern();
        }

        /**
         * Reached only with 0 to 4, and the value 4 takes the default.
         */
        private static int getCipherKey(int index) {
            switch (index) {
            case 0:
                return 4;
            case 1:
                return 30;
            case 2:
                return 36;
            case 3:
                return 105;
            default:
                return 102;
            }
        }

        /**
         * Computed once when Assembler loads and used only in the class check in store.
         */
        private static final String cipherKey = decryptString(toXorChars(""));
    }

    /**
     * Handlers that want heartbeats implement this; accept calls handle(this) on them.
     */
    public interface Handler extends EventHandler {
        void handle(HeartBeatMsg msg);
    }
}
