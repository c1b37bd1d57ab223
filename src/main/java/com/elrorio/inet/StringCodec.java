/*
 * Text codec for StringCommand, marked as a feature. write emits the command name and then the
 * command's value as two fields, passing strings[1] to CodecIo as the separator argument. read
 * compares the first field with getName, ignoring case, and returns null on a mismatch. Otherwise
 * it wraps the second field in a new StringCommand for the given session.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCodec implements Codec2 {

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return StringCommand.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        StringCommand strCommand = (StringCommand) command;
        // The name goes first because read compares it before taking the value.
        CodecIo.writeField(getName(), strings[1], false, false, out);
        CodecIo.writeField(strCommand.getValue(), strings[1], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {

        String tag = CodecIo.readField(in, false, strings[1]);
        // The first field has already been consumed from the stream when null is returned.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        String s = CodecIo.readField(in, true, strings[1]);
        return new StringCommand(source, s);
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // A one-character input gets this XOR in addition to decodeString's index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 117;
        }

        return chars;
    }

    /**
     * Built at class load; index 1 is the separator argument, and indexes 2 and 0 are name and
     * help.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
