/*
 * Represents a manager message with no payload beyond its id, and turns it into a stream and back.
 * createOutgoing gets a fresh id from the session through GetIdRequest. The nested Assembler
 * writes no body and rebuilds the message from the id alone. accept passes the message to a
 * handler that implements the nested Handler interface.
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

public class StopDomainsMsg extends ManagerMsg {

    /**
     * The id is requested from the session before the message exists.
     */
    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }


    public StopDomainsMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // The name is the first messageText entry and the parameter prefix is the second.
        return messageText[0];
    }

    @Override
    public String getParametersString() {
        // For example, id 11 gives the second entry followed by "11".
        return messageText[1] + id;
    }

    /**
     * The handler must implement StopDomainsMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StopDomainsMsg.Handler)handler).handle(this);
    }

    /**
     * This table is computed once, during class initialisation.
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
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 83; break;
                case 1: key = 62; break;
                case 2: key = 122; break;
                case 3: key = 88; break;
                default: key = 29; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {


        /**
         * This is the message Assert.areEqual uses when store receives another class.
         */
        private static final String typeMismatchMessage = xorDecode(toXorChars(""));

        public int getMessageType() {
            return 113;
        }

        public Class getMessageClass() {
            return StopDomainsMsg.class;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            // The runtime class must be exactly StopDomainsMsg, so a subclass fails too. No bytes
            // are written.
            Assert.areEqual(getMessageClass(), m.getClass(), typeMismatchMessage);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            // Nothing is read, which matches the empty body from store.
            return new StopDomainsMsg(session, msgId);
        }

        // string deobfuscation helpers
        private static char[] toXorChars(String s) {
            // These helpers hide the outer ones inside Assembler, so typeMismatchMessage uses
            // these keys.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x68;
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 67; break;
                    case 1: key = 49; break;
                    case 2: key = 20; break;
                    case 3: key = 86; break;
                    default: key = 104; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {
        void handle(StopDomainsMsg msg);
    }
}
