/*
 * Text codec for LangCommand. write emits the command name and then the language as tokens with
 * strings[1] as separator, and read expects the same name, compared without case, before reading
 * the language. The codec reports itself as a feature and takes its name, separator and help text
 * from three strings built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2 implements Codec2 {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return LangCommand.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(Command message, OutputStream out) throws IOException {
        final LangCommand stringMessage = (LangCommand) message;
        // The last flag is false for the name and true for the language, the only difference
        // between the two calls.
        CodecIo.writeToken(getName(), strings[1], false, false, out);
        CodecIo.writeToken(stringMessage.getLanguage(), strings[1], false, true, out);
    }

    /**
     * Returns null, not an exception, when the first token is not this codec's name; by then that
     * token has already been read from the stream.
     */
    public Command read(Session session, InputStream inputStream) throws IOException {
        String keyword = CodecIo.readToken(inputStream, false, strings[1]);

        if (!keyword.equalsIgnoreCase(getName())) {
            return null;
        }

        // A null language token becomes an empty string, so LangCommand is never given null here.
        String name = CodecIo.readToken(inputStream, true, strings[1]);

        return new LangCommand(session, (name != null) ? name : "");
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x26);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x11;
                    break;
                case 1:
                    key = 0x09;
                    break;
                case 2:
                    key = 0x4B;
                    break;
                case 3:
                    key = 0x01;
                    break;
                default:
                    key = 0x26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
