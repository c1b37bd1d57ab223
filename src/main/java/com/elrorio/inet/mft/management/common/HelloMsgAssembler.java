/*
 * Serialises HelloMsg for wire type 1. The message has no body: store writes nothing and only
 * checks the message class. restore ignores the stream and builds an incoming HelloMsg with the id
 * the caller has already read.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 1;
    }

    public Class getMessageClass() {
        return HelloMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // The check requires the exact HelloMsg class, so a subclass would fail the assertion even
        // though nothing would be written.
        Assert.areEqual(getMessageClass(), message.getClass(), assertionMessage);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // Nothing is read from in, matching the empty body that store produces.
        return HelloMsg.createIncoming(session, id);
    }

    private static final String assertionMessage = decrypt(prepare(""));

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // Masks repeat every five characters: index 5 uses the same mask as index 0.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
