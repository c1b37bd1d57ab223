/*
 * Defines a management request message that carries no data beyond its id. createOutgoing gets a
 * fresh id from a GetIdRequest, and the nested Assembler links wire type 0x1A to this class; its
 * store writes nothing and its restore rebuilds the message from session and id alone. accept
 * sends the message to a Handler by casting. Display text comes from a static array that toChars
 * and then decode fill when the class loads.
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

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {
    /**
     * fire() must return before the constructor runs, so every outgoing message takes its id from
     * that request's result rather than from the caller.
     */
    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        return new GetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * restore calls this directly with an id it is given; unlike createOutgoing, it requests no
     * new id.
     */
    public GetFailoverServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        // Index 1 holds the name and index 0 the parameter prefix, so the order of the two entries
        // in strings matters.
        return strings[0x1];
    }

    @Override
    public String getParametersString() {
        // Produces the prefix followed by the decimal id; with id 42, the text ends in "42".
        return new StringBuilder().append(strings[0x0]).append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements this class's Handler, so
     * callers must pick the handler by message type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * The static decode helpers run while this field initialises, so both entries exist before any
     * instance can call getName.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        // toCharArray returns a new array, so the in-place XOR below never changes the string
        // passed in.
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed beforehand, with 4, the same key decode uses at
        // position 4; longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by i % 5 (32, 25, 18, 58, 4); for example, index 7
     * gives 7 % 5 = 2 and key 18.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one pooled String instance.
        return new String(chars).intern();
    }

    /**
     * Links type 0x1A to this class; store and restore must read and write the same fields, and
     * here there are none.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 0x1A;
        }

        public Class getMessageClass() {
            return GetFailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Checks for an exact class match, so a subclass fails, and uses message as the
            // failure text; it writes no bytes.
            Assert.areEqual(getMessageClass(), msg.getClass(), message);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream)
                throws IOException {
            // Reads nothing from the stream, which matches store.
            return new GetFailoverServiceConfigurationMsg(session, id);
        }

        /**
         * Built with the Assembler's own toChars and decode, whose keys differ from the outer
         * class's keys.
         */
        private static final String message = decode(toChars(""));

        // XOR-decodes an encoded string constant
        private static char[] toChars(String s) {
            // A one-character input is XORed first with 0x7d (125), the same key decode uses at
            // position 4.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x7d;
            }
            return chars;
        }

        /**
         * Keys cycle by i % 5 through 14, 41, 103, 2, 125; index 5 wraps back to key 14.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receivers implement this so that accept can cast to it and call handle.
     */
    public interface Handler extends EventHandler {
        void handle(GetFailoverServiceConfigurationMsg msg);
    }
}
