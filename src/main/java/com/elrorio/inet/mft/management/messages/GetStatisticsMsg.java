/*
 * Builds, sends and decodes a manager message that asks for statistics for one domain, with the
 * domain name as its only data. createOutgoing fires a GetIdRequest on the session for a fresh id
 * and then builds the message. The nested Assembler ties message type 80 to this class. Its store
 * writes the domain name with a key string, and its restore reads the name with the same key and
 * rebuilds the message with an id the caller supplies. accept passes the message to a handler that
 * implements GetStatisticsMsg.Handler, and the display strings come from a static table filled at
 * class load.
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

public class GetStatisticsMsg extends ManagerMsg {

    /**
     * Set once after the Assert.notNull check in the constructor; it is the only field that store
     * puts on the wire.
     */
    private final String domainName;

    public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
        // One id request runs to completion on the session for each outgoing message, before the
        // message is built.
        long id = new GetIdRequest(session).fire().getId();
        return new GetStatisticsMsg(session, id, domainName);
    }

    public GetStatisticsMsg(Session session, long id, String domainName) {
        super(session, id);
        // Checking the name here spares store and getDomainName from handling a missing name.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        // Uses the second names entry, while getParametersString uses the first.
        return names[1];
    }

    @Override
    public String getParametersString() {
        // The first table entry followed directly by the id; for id 15 that entry plus "15".
        return names[0] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * GetStatisticsMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetStatisticsMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a single-character input is changed; for longer ones the array goes to
        // decryptString unchanged.
        if (chars.length == 1) {
            chars[0] ^= 105;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        // Every char is XORed with the key for index % 5, so the keys cycle 49, 7, 28, 11, 105 and
        // then start over at index 5.
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    /**
     * With index % 5 as its argument, only 4 falls through to the default.
     */
    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 49;
        case 1:
            return 7;
        case 2:
            return 28;
        case 3:
            return 11;
        default:
            return 105;
        }
    }

    /**
     * Filled in array order during static initialization, ahead of any instance method.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    /**
     * Maps type 80 to this class; what store writes, restore must read back in the same order and
     * with the same key.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 80;
        }

        public Class getMessageClass() {
            return GetStatisticsMsg.class;
        }

        public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
            // The cast throws ClassCastException if a message of another class is passed in.
            GetStatisticsMsg message = (GetStatisticsMsg) messageParam;
            // The same cipherKey is passed to readString in restore, so the two calls have to
            // change together.
            BinaryData.writeStringEncoded(message.getDomainName(), cipherKey, out);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // Only the name comes from the stream; the message id is supplied by the caller.
            String domainName = BinaryData.readString(in, cipherKey);
            return new GetStatisticsMsg(session, messageId, domainName);
        }

        // Decodes the XOR-obfuscated string constant.
        @SuppressWarnings("all")
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 20;
            }
            return chars;
        }

        private static String decryptString(char[] buffer) {
            int length;
            // Same position-keyed XOR as the outer class, with this Assembler's own key cycle.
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
                return 112;
            case 1:
                return 90;
            case 2:
                return 13;
            case 3:
                return 32;
            default:
                return 20;
            }
        }

        /**
         * Computed once when Assembler is initialized and shared by every store and restore call.
         */
        private static final String cipherKey = decryptString(toXorChars(""));
    }

    /**
     * Handlers that want this message implement this; accept calls handle(this) on them.
     */
    public interface Handler extends EventHandler {
        void handle(GetStatisticsMsg msg);
    }
}
