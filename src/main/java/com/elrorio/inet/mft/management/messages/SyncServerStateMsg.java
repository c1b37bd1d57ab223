/*
 * Carries a ManagerConfiguration and a substitution string to a session peer as a manager message,
 * and serializes it to and from a stream. createOutgoing fetches a new id through the session
 * before construction. The receiving side gets the message from Assembler.restore and passes it to
 * a SyncServerStateMsg.Handler through accept. Display strings and the assembler's string key are
 * computed once in static initializers. The fields are not final, but the only code shown that
 * assigns them is the constructor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg
extends ManagerMsg {
    /**
     * Assigned only in the constructor after a null check, so the getter never returns null.
     */
    private ManagerConfiguration managerConfiguration;
    /**
     * Same rule as managerConfiguration: checked for null and set once in the constructor.
     */
    private String substitution;
    /**
     * Two interned strings filled by the static block; getName uses index 0 and
     * getParametersString uses index 1.
     */
    private static final String[] strings;

    /**
     * The id comes from a GetIdRequest fired on the session, so a new outgoing message needs one
     * request first.
     */
    public static SyncServerStateMsg createOutgoing(Session session, ManagerConfiguration managerConfiguration, String substitution) {
        long id = new GetIdRequest(session).fire().getId();
        return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
    }

    /**
     * Called directly by Assembler.restore; both arguments pass Assert.notNull before they are
     * assigned, so a half-built message is not kept.
     */
    public SyncServerStateMsg(Session session, long id, ManagerConfiguration managerConfiguration, String substitution) {
        super(session, id);
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
        Assert.notNull(substitution);
        this.substitution = substitution;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return this.managerConfiguration;
    }

    public String getSubstitution() {
        return this.substitution;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Concatenates the second string with the id; an id of 1000 appends "1000".
        return strings[1] + this.id;
    }

    /**
     * The handler must be a SyncServerStateMsg.Handler; any other EventHandler makes the cast
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SyncServerStateMsg.Handler)eventHandler).handle(this);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        // Same array as the argument, so the characters are replaced in place.
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            // For example, index 3 gives 3 % 5 = 3 and key 71, and index 8 wraps to that same key.
            switch (i % 5) {
                case 0: {
                    key = 65;
                    break;
                }
                case 1: {
                    key = 93;
                    break;
                }
                case 2: {
                    key = 6;
                    break;
                }
                case 3: {
                    key = 71;
                    break;
                }
                default: {
                    key = 83;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    /**
     * A one-character input is XORed with 0x53 (83, the position-4 key) and then with 65 at
     * position 0 inside decodeString; longer input is returned as plain characters.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x53);
        }
        return chars;
    }

    static {
        // Runs once at class initialization; the first result becomes the name string and the
        // second the parameter prefix.
        char[] firstChars = SyncServerStateMsg.decodeChars("");
        char[] secondChars = SyncServerStateMsg.decodeChars("");
        strings = new String[]{SyncServerStateMsg.decodeString(firstChars), SyncServerStateMsg.decodeString(secondChars)};
    }

    public static class Assembler
    implements ManagerMsgAssembler {
        private static final String substitutionKey;

        public int getMessageType() {
            return 29;
        }

        public Class getMessageClass() {
            return SyncServerStateMsg.class;
        }

        /**
         * The configuration goes first as an XML object, then the substitution string; restore
         * reads them in the same order, so neither method's order can change alone.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            SyncServerStateMsg syncServerStateMsg = (SyncServerStateMsg)managerMsg;
            XmlObjectAssembler.store(syncServerStateMsg.getManagerConfiguration(), outputStream);
            // substitutionKey is also passed to readString in restore, so the written and read
            // forms use one value.
            BinaryData.writeStringEncoded(syncServerStateMsg.getSubstitution(), substitutionKey, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // Throws ClassCastException if the XML object read is not a ManagerConfiguration; the
            // constructor then checks it for null.
            ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(inputStream);
            String substitution = BinaryData.readString(inputStream, substitutionKey);
            return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
        }

        // XORs each character with a key that repeats every five positions.
        private static String decodeString(char[] chars) {
            char ch;
            int key;
            char[] decoded = chars;
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                ch = decoded[i];
                // The Assembler's own key cycle; for example, index 8 gives 8 % 5 = 3 and key 9.
                switch (i % 5) {
                    case 0: {
                        key = 116;
                        break;
                    }
                    case 1: {
                        key = 119;
                        break;
                    }
                    case 2: {
                        key = 14;
                        break;
                    }
                    case 3: {
                        key = 9;
                        break;
                    }
                    default: {
                        key = 62;
                    }
                }
                decoded[i] = (char)(ch ^ key);
                length = length;
            }
            return new String(decoded).intern();
        }

        /**
         * A single character is XORed with 62, the Assembler's default key; longer strings are
         * left as they are.
         */
        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 62);
            }
            return chars;
        }

        static {
            // Sets substitutionKey once when Assembler is initialized, before any store or restore
            // call.
            char[] keyChars = SyncServerStateMsg.Assembler.decodeChars("");
            substitutionKey = SyncServerStateMsg.Assembler.decodeString(keyChars);
        }
    }

    /**
     * accept calls handle with the message itself, so implementors get each SyncServerStateMsg
     * dispatched to them.
     */
    public interface Handler extends EventHandler {
        void handle(SyncServerStateMsg msg);
    }
}
