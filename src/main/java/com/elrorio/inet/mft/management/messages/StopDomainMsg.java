/*
 * Carries a single domain name as a manager message and turns it into a stream and back.
 * createOutgoing asks the session for a fresh id through GetIdRequest. The nested Assembler writes
 * the name with BinaryData.writeStringEncoded and reads it with BinaryData.readString, passing the
 * same key constant to both. accept hands the message to a handler that implements the nested
 * Handler interface.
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

public class StopDomainMsg extends ManagerMsg {
    private final String domainName;

    /**
     * The outgoing id comes from the session, and restore uses the id it is given.
     */
    public static StopDomainMsg createOutgoing(Session session, String domainName) {
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * The name is checked with Assert.notNull, and that check also covers restored messages.
     */
    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        // The name is the first messageText entry and the parameter prefix is the second, the same
        // layout as StartDomainsMsg.
        return messageText[0];
    }

    @Override
    public String getParametersString() {
        // For example, id 5 gives the second entry followed by "5".
        return messageText[1] + id;
    }
    
    /**
     * The handler must implement StopDomainMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StopDomainMsg.Handler)handler).handle(this);
    }

    /**
     * This table is filled once, while the class initialises.
     */
    private static final String[] messageText = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 26; break;
                case 1: key = 60; break;
                case 2: key = 124; break;
                case 3: key = 59; break;
                default: key = 115; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * store and restore share this one constant. It is built with the Assembler's own helpers,
         * not the outer ones.
         */
        private static final String domainNameKey = xorDecode(toXorChars(""));

        public int getMessageType() {
            // This type code is paired with StopDomainMsg through getMessageClass.
            return 111;
        }

        public Class getMessageClass() {
            return StopDomainMsg.class;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            // Any ManagerMsg other than a StopDomainMsg throws ClassCastException here.
            StopDomainMsg msg = (StopDomainMsg)m;
            BinaryData.writeStringEncoded(msg.getDomainName(), domainNameKey, out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            // The name has to be read with the same key that store wrote it with.
            String domainName = BinaryData.readString(in, domainNameKey);
            return new StopDomainMsg(session, msgId, domainName);
        }

        // string deobfuscation helpers
        private static char[] toXorChars(String s) {
            // These hide the outer helpers of the same signature for all code inside Assembler.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x10;
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            // This is the same five-key cycle scheme as the outer xorDecode, with different keys.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 101; break;
                    case 1: key = 52; break;
                    case 2: key = 59; break;
                    case 3: key = 86; break;
                    default: key = 16; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(StopDomainMsg msg);
    }
}
