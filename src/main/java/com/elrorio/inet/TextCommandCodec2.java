/*
 * Codec for StringCommand that writes the codec name and then the command's value as two CodecIo
 * tokens and reads them back in that order. Both sides pass strings[0] and mark only the second
 * token with true, so read and write must stay in step. If the name does not match, ignoring case,
 * read returns null before the text is read. It reports itself as a feature.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCommandCodec2 implements Codec2 {
    private static final String[] strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return StringCommand.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // Any command other than StringCommand fails this cast with ClassCastException.
        StringCommand textCommand = (StringCommand) command;
        CodecIo.write(this.getName(), strings[0], false, false, os);
        CodecIo.write(textCommand.getValue(), strings[0], false, true, os);
    }

    public Command read(Session session, InputStream is) throws IOException {
        String name = CodecIo.read(is, false, strings[0]);
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        }
        String text = CodecIo.read(is, true, strings[0]);
        return new StringCommand(session, text);
    }

    /**
     * Only a one-character input is changed, by XOR with 31, the value decodeChars also uses as
     * its default key.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 31);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, so indexes 3 and 8 both use 14,
     * then interns the result.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
