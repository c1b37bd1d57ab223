/*
 * Text codec for ProfileCommand, not marked as a feature. write emits the command name and then
 * the command's target encoded by EndpointCodec, with strings[0] passed to CodecIo as the
 * separator argument. read compares the first field with getName, ignoring case, and returns null
 * on a mismatch. Otherwise it decodes the second field back through EndpointCodec into a new
 * command. Because both directions use EndpointCodec, a change to its format affects reading and
 * writing together.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectCodec implements Codec2 {

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return ProfileCommand.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        ProfileCommand cmd = (ProfileCommand) command;
        CodecIo.writeField(getName(), strings[0], false, false, out);
        // The wire form of the target is whatever EndpointCodec.encode produces; this class adds
        // no framing of its own.
        String value = EndpointCodec.encode(cmd.getTarget());
        CodecIo.writeField(value, strings[0], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {

        String tag = CodecIo.readField(in, false, strings[0]);
        // The first field has already been consumed from the stream when null is returned.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        String s = CodecIo.readField(in, true, strings[0]);
        SerializedObject object = EndpointCodec.decode(s);
        // The decoded object is passed straight to the command with the given session as source.
        return new ProfileCommand(source, object);
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // The extra XOR applies only when the input has exactly one character.
        if (chars.length == 1) {
            chars[0] ^= 31;
        }

        return chars;
    }

    /**
     * Built at class load; index 0 is the separator argument, and indexes 1 and 2 are name and
     * help.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
