package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Assembler for OkMsg.</p>
 */
public class OkMsgAssembler implements ManagerMsgAssembler {

    private static final String typeMismatchMessage = decodeToString(toXorChars(""));

    /**
     * Returns message type
     *
     * @return message type
     */
    public int getMessageType() {
        return 3;
    }

    /**
     * Returns message class
     *
     * @return message class
     */
    public Class getMessageClass() {
        return OkMsg.class;
    }

    /**
     * Stores message
     *
     * @param message message to store
     * @param os      <code>OutputStream</code> to store message to
     * @throws IOException on error
     */
    public void store(ManagerMsg message, OutputStream os) throws IOException {
        Assert.areEqual(getMessageClass(), message.getClass(), typeMismatchMessage);
    }

    /**
     * Restores message
     *
     * @param ts        target session
     * @param messageId message id
     * @param is        <code>InputStream</code> to restore message from
     * @return restored message
     * @throws IOException on error
     */
    public ManagerMsg restore(Session ts, long messageId, InputStream is) throws IOException {
        return new OkMsg(ts, messageId);
    }

    // string decoding helpers
    private static char[] toXorChars(String signature) {
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '1');
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ new char[]{
                9, 113, 14, 116, 49
            }[i % 5]);
        }
        return new String(chars).intern();
    }

}
