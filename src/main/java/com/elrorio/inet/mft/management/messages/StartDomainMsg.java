/*
 * Carries a single domain name as a manager message and turns it into a stream and back.
 * createOutgoing gets a fresh id from the session through GetIdRequest and then builds the
 * message. The nested Assembler writes the name with BinaryData.writeStringEncoded and reads it
 * with BinaryData.readString, and both calls pass the same key constant. accept hands the message
 * to a handler that implements the nested Handler interface.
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

public class StartDomainMsg extends ManagerMsg {

    private final String domainName;

    public static StartDomainMsg createOutgoing(Session session, String domainName) {
        // Outgoing messages take their id from the session, while restore passes in the id it
        // receives.
        return new StartDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * The name is checked with Assert.notNull, and restored messages also pass through here.
     */
    public StartDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return messageText[1];
    }

    @Override
    public String getParametersString() {
        // For example, id 7 gives the first messageText entry followed by "7". The name is the
        // second entry.
        return messageText[0] + id;
    }

    /**
     * The handler must implement StartDomainMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StartDomainMsg.Handler)handler).handle(this);
    }

    /**
     * This table is filled once, during class initialisation, by the helpers below.
     */
    private static final String[] messageText = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR with the constant applies only to a one-character input.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 32; break;
                case 1: key = 20; break;
                case 2: key = 13; break;
                case 3: key = 123; break;
                default: key = 52; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {


        /**
         * store and restore both use this one constant, which keeps the write and read sides
         * paired. It is computed with the Assembler's own helpers.
         */
        private static final String domainNameKey = xorDecode(toXorChars(""));

        public int getMessageType() {
            // This type code is paired with StartDomainMsg through getMessageClass.
            return 110;
        }

        public Class getMessageClass() {
            return StartDomainMsg.class;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            // The cast assumes the message is a StartDomainMsg; any other ManagerMsg throws
            // ClassCastException.
            BinaryData.writeStringEncoded(((StartDomainMsg)m).getDomainName(),domainNameKey,out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            String domainName = BinaryData.readString(in, domainNameKey);
            return new StartDomainMsg(session, msgId, domainName);
        }

        // string deobfuscation helpers
        private static char[] toXorChars(String s) {
            // These nested helpers hide the outer class's helpers that have the same signatures,
            // so code inside Assembler uses these keys.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x34;
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            // This works like the outer xorDecode but with a different five-key cycle.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 83; break;
                    case 1: key = 55; break;
                    case 2: key = 20; break;
                    case 3: key = 120; break;
                    default: key = 52; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(StartDomainMsg msg);
    }
}
