/*
 * Codec for MessageCommand that writes two tokens, the codec name and the message encoded by
 * MessageCodec3, and reads them back in the same order. Both methods pass strings[0] to CodecIo,
 * and only the payload token is passed true on both sides, so read and write must change together.
 * It reports itself as a feature.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectCommandCodec implements Codec2 {
    private static final String[] strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return MessageCommand.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // The cast throws ClassCastException for any other command type; no class assertion is
        // made first, unlike EmptyCommandCodec.
        MessageCommand objectCommand = (MessageCommand) command;
        CodecIo.write(this.getName(), strings[0], false, false, os);
        CodecIo.write(MessageCodec3.encode(objectCommand.getMessage()), strings[0], false, true, os);
    }

    public Command read(Session session, InputStream is) throws IOException {
        String name = CodecIo.read(is, false, strings[0]);
        // A name that differs, ignoring case, returns null before the payload is read.
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        }
        // MessageCodec3.decode turns the payload back into TaggedBytes, matching the encode call
        // in write.
        TaggedBytes message = MessageCodec3.decode(CodecIo.read(is, true, strings[0]));
        return new MessageCommand(session, message);
    }

    /**
     * Alters only a single-character input, by XOR with 0x1a (26, equal to decodeChars's default
     * key).
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x1a);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys by index modulo 5, so indexes 2 and 7 both use
     * 81, then interns the string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
