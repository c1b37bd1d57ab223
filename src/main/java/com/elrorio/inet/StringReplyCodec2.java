/*
 * Text codec for ValidatedStringEvent. write emits the name then the event value, and read checks
 * the first token against the name, ignoring case, before reading the value. Here strings[2] is
 * the name, strings[1] the help text and strings[0] the token separator.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringReplyCodec2 implements Codec2 {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return ValidatedStringEvent.class;
    }

    public String getHelp() {
        return strings[1];
    }

    /**
     * Returns false, unlike StringMessageCodec2, which reports itself as a feature.
     */
    public boolean isFeature() {
        return false;
    }

    public void write(com.elrorio.inet.protocol.Command message, OutputStream out) throws IOException {
        final ValidatedStringEvent event = (ValidatedStringEvent) message;

        CodecIo.writeToken(getName(), strings[0], false, false, out);
        CodecIo.writeToken(event.getValue(), strings[0], false, true, out);
    }

    public com.elrorio.inet.protocol.Command read(Session session, InputStream inputStream) throws IOException {
        String keyword = CodecIo.readToken(inputStream, false, strings[0]);

        // A mismatched keyword yields null after the token is consumed, so the caller gets no
        // event and the stream has advanced.
        if (!keyword.equalsIgnoreCase(getName())) {
            return null;
        }

        String value = CodecIo.readToken(inputStream, true, strings[0]);

        // The value goes to the event as read; unlike StringMessageCodec2, a null token is not
        // replaced by an empty string.
        return new ValidatedStringEvent(session, value);
    }

    private static char [] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x52);
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys picked by index modulo 5 and interns the result, so
     * equal strings share one instance.
     */
    private static String xorDecode(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x64;
                    break;
                case 1:
                    key = 0x05;
                    break;
                case 2:
                    key = 0x08;
                    break;
                case 3:
                    key = 0x2E;
                    break;
                default:
                    key = 0x52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
