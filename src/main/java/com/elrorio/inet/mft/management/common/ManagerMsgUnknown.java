/*
 * Keeps a message whose type has no registered assembler: the raw type number and a private copy
 * of its body bytes. MessageChannel creates it from its reused incoming buffer, which is why the
 * constructor copies the bytes out. Its name is the type number, and its parameter text shows the
 * id and a hex dump of the body.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {

    private final int type;
    private final byte[] data;

    public ManagerMsgUnknown(Session session, long id, int type, byte[] data, int offset, int length) {
        super(session, id);
        this.type = type;
        this.data = new byte[length];
        // Copies length bytes starting at offset. If offset plus length runs past the end of data,
        // IndexOutOfBoundsException is thrown, and a zero length gives an empty body.
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        // Returns the internal array itself, so callers that change it change this message.
        return data;
    }

    @Override
    public String getName() {
        // For example, type 9 gives the name "9".
        return Integer.toString(type);
    }

    @Override
    public String getParametersString() {
        return messageParts[0] + id + messageParts[1] + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static final String[] messageParts = new String[] {
            decrypt(prepare("")),
            decrypt(prepare(""))};

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManagerMsgUnknown msg);
    }
}
