/*
 * Serialises ErrorMsg bodies for wire type 4. store writes the code and then the message as
 * encoded strings, and restore reads them back in the same order. It then rebuilds the message
 * with the session and id supplied by the caller. Both directions use the same key, decoded once
 * when the class loads.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler implements ManagerMsgAssembler {

    private static final String key = decrypt(prepare(""));

    public int getMessageType() {
        return 4;
    }

    public Class getMessageClass() {
        return ErrorMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        // The cast throws ClassCastException if another message type is routed to this assembler.
        ErrorMsg message = (ErrorMsg)m;
        BinaryData.writeStringEncoded(message.getCode(), key, out);
        BinaryData.writeStringEncoded(message.getMessage(), key, out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String code = BinaryData.readString(in, key);
        // Reads must follow the write order in store; swapping them would exchange code and
        // message.
        String message = BinaryData.readString(in, key);
        return new ErrorMsg(session, id, code, message);
    }

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only one-character strings get this extra XOR before decrypt applies its per-index
            // masks.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
