package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Assembler for password message.</p>
 */
public class PasswordMsgAssembler implements ManagerMsgAssembler {

    private static final String cipherKey = decodeToString(toXorChars(""));

    /**
     * Returns message type (2)
     *
     * @return message type (2)
     */
    public int getMessageType() {
        return 2;
    }

    /**
     * Returns message class
     *
     * @return message class
     */
    public Class getMessageClass() {
        return PasswordMsg.class;
    }

    /**
     * Stores password message
     *
     * @param message message to store
     * @param os      <code>OutputStream</code> to store message to
     * @throws IOException on error
     */
    public void store(ManagerMsg message, OutputStream os) throws IOException {
        BinaryData.writeStringEncoded(((PasswordMsg) message).getPassword(), cipherKey, os);
    }

    /**
     * Restores password message
     *
     * @param ts        target session
     * @param messageId message id
     * @param is        <code>InputStream</code> to restore message from
     * @return restored message
     * @throws IOException on error
     */
    public ManagerMsg restore(Session ts, long messageId, InputStream is) throws IOException {
        String password = BinaryData.readString(is, cipherKey);
        return new PasswordMsg(ts, messageId, password);
    }

    // string decoding helpers
    private static char[] toXorChars(String signature) {
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'e');
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ new char[]{
                69, 112, 127, 67, 101
            }[i % 5]);
        }
        return new String(chars).intern();
    }

}
