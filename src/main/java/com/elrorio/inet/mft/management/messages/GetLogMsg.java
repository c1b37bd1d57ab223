/*
 * Defines a request message that carries a domain name and a line count besides its id.
 * createOutgoing gets a fresh id from a GetIdRequest, and the constructor rejects a null name and
 * a negative count. The nested Assembler links wire type 0x46 (70) to this class; it writes the
 * name with BinaryData and then the count as an unsigned 32-bit value, and reads them back in that
 * same order. accept sends the message to a Handler by casting.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg extends ManagerMsg {
    public static GetLogMsg createOutgoing(Session session, String domainName, int lines) {
        // The id comes from the result of fire(), so each outgoing message gets a new id.
        return new GetLogMsg(session, new GetIdRequest(session).fire().getId(), domainName, lines);
    }

    public GetLogMsg(Session session, long id, String domainName, int lines) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Zero is allowed and negative values are rejected, with strings[4] as the failure text;
        // restore also passes through this check.
        Assert.greaterOrEqual(lines, 0L, strings[0x4]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    @Override
    public String getName() {
        return strings[0x0];
    }

    @Override
    public String getParametersString() {
        // Builds the text as strings[3], id, strings[2], domainName, strings[1], lines; with id 1,
        // domain d and 20 lines, the three values appear in that order.
        return new StringBuilder().append(strings[0x3]).append(id).append(strings[0x2]).append(domainName).append(strings[0x1]).append(lines).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements GetLogMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetLogMsg.Handler) handler).handle(this);
    }

    private final String domainName;
    private final int lines;

    /**
     * Five entries: index 0 is the name, indexes 1 to 3 are parameter labels and index 4 is the
     * line-count failure text.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        // toCharArray gives a new array, so the input string is never changed.
        char[] chars = s.toCharArray();
        // A one-character input is XORed first with 0x58 (88), decode's key at position 4.
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs each char with the key for i % 5 (77, 90, 28, 126, 88); index 3 and index 8 both use
     * 126.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * store and restore must keep the same field order: name first, then count.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 0x46;
        }

        public Class getMessageClass() {
            return GetLogMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            GetLogMsg getLogMsg = (GetLogMsg) msg;
            // The name goes first, with message passed as the second argument; restore must read
            // it with the same value.
            BinaryData.writeStringEncoded(getLogMsg.getDomainName(), message, stream);
            // lines is never negative after construction, so it fits the unsigned 32-bit range.
            UInt32.writeUInt32(getLogMsg.getLines(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream)
                throws IOException {
            String domainName = BinaryData.readString(stream, message);
            // A read value above 2147483647 turns negative under the int cast, so it reaches the
            // constructor's greaterOrEqual check as a negative count.
            int lines = (int) UInt32.readUInt32(stream);
            return new GetLogMsg(session, id, domainName, lines);
        }

        /**
         * Uses the Assembler's own decode, whose keys differ from the outer class's keys.
         */
        private static final String message = decode(toChars(""));

        // XOR-decodes an encoded string constant
        private static char[] toChars(String s) {
            // A one-character input is XORed first with 0x2c (44), decode's key at position 4.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2c;
            }
            return chars;
        }

        /**
         * Keys cycle through 45, 47, 34, 126, 44; index 5 wraps back to 45.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 126;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receivers implement this; accept dispatches to it through a cast.
     */
    public interface Handler extends EventHandler {
        void handle(GetLogMsg msg);
    }
}
