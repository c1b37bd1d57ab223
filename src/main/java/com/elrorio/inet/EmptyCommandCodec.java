/*
 * Codec for EmptyCommand, whose wire form is a single name token with no arguments. write asserts
 * the command's class and writes getName through CodecIo; read takes one token and builds an
 * EmptyCommand only when it equals the name, ignoring case. It reports itself as not being a
 * feature.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCommandCodec implements Codec2 {
    private static final String[] strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};

    public String getName() {
        return strings[3];
    }

    public Class getCommandClass() {
        return EmptyCommand.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // Uses exact class equality, so a subclass of EmptyCommand is rejected along with every
        // other command type.
        Assert.areEqual(command.getClass(), this.getCommandClass(), strings[1]);
        CodecIo.write(this.getName(), strings[2], false, false, os);
    }

    public Command read(Session session, InputStream is) throws IOException {
        String name = CodecIo.read(is, false, strings[2]);
        // A mismatch yields null instead of an exception, and the comparison ignores case.
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        }
        return new EmptyCommand(session);
    }

    /**
     * Alters only a one-character input, by XOR with '+' (43, equal to decodeChars's default key);
     * anything else is returned unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '+');
        }
        return chars;
    }

    /**
     * XORs every char in place with a key picked by index modulo 5, so the keys repeat every five
     * chars, then interns the resulting string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
