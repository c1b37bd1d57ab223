/*
 * Builds, sends and decodes a manager message that asks for reports for one domain, and carries
 * that domain name as its only data. createOutgoing first fires a GetIdRequest on the session to
 * get a fresh id, then builds the message. The nested Assembler ties message type 100 to this
 * class. Its store writes the domain name and its restore reads it back and rebuilds the message
 * with an id the caller has already read. accept passes the message to a handler that implements
 * GetReportsMsg.Handler. The display strings come from a static table that is filled once when the
 * class loads.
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

public class GetReportsMsg extends ManagerMsg {

    /**
     * Set once in the constructor after the Assert.notNull check; store writes it and restore
     * reads it back.
     */
    private final String domainName;

    public static GetReportsMsg createOutgoing(Session session, String domainName) {
        // The id request is fired and answered before the message exists, so each outgoing message
        // costs one id round on the session.
        long id = new GetIdRequest(session).fire().getId();
        return new GetReportsMsg(session, id, domainName);
    }

    public GetReportsMsg(Session session, long id, String domainName) {
        super(session, id);
        // Checking here means that neither store nor getDomainName has to deal with a missing
        // name.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        // Reads the second entry of the static names table; getParametersString uses the first.
        return names[1];
    }

    @Override
    public String getParametersString() {
        // Joins the first table entry with the numeric id; for id 42 the text is that entry
        // followed directly by "42", with no separator added here.
        return names[0] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement this class's Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetReportsMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a single-character input is changed here; for longer inputs the array passes
        // through unchanged and decryptString does all the work.
        if (chars.length == 1) {
            chars[0] ^= 40;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        // Each char is XORed with a key chosen by index % 5, so the keys repeat every five
        // characters: index 0 uses 25, index 5 uses 25 again and index 6 uses 30.
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    /**
     * Because callers pass index % 5, only 4 reaches the default branch.
     */
    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 25;
        case 1:
            return 30;
        case 2:
            return 50;
        case 3:
            return 28;
        default:
            return 40;
        }
    }

    /**
     * Filled during static initialization in array order, so the table is complete before any
     * instance method reads it.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 100;
        }

        public Class getMessageClass() {
            return GetReportsMsg.class;
        }

        public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
            // The cast throws ClassCastException if a message of another class is passed in.
            GetReportsMsg message = (GetReportsMsg) messageParam;
            // The name is written with cipherKey as the encoding argument, and restore reads it
            // with the same key, so both sides have to agree on it.
            BinaryData.writeStringEncoded(message.getDomainName(), cipherKey, out);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // Only the domain name comes from the stream; the message id is given by the caller.
            String domainName = BinaryData.readString(in, cipherKey);
            return new GetReportsMsg(session, messageId, domainName);
        }

        // Decodes the XOR-obfuscated string constant.
        @SuppressWarnings("all")
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 53;
            }
            return chars;
        }

        private static String decryptString(char[] buffer) {
            int length;
            for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
                buffer[index] ^= getCipherKey(index % 5);
            }
            return new String(buffer).intern();
        }

        private static int getCipherKey(int index) {
            switch (index) {
            case 0:
                return 47;
            case 1:
                return 78;
            case 2:
                return 110;
            case 3:
                return 12;
            default:
                return 53;
            }
        }

        /**
         * Computed once when Assembler is initialized, with the same character transform as the
         * outer class but with its own key cycle.
         */
        private static final String cipherKey = decryptString(toXorChars(""));
    }

    /**
     * Handlers that want this message implement this; accept casts to it and calls handle(this).
     */
    public interface Handler extends EventHandler {
        void handle(GetReportsMsg msg);
    }
}
