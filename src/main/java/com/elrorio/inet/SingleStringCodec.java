/*
 * A codec for StringParameterEvent that writes the codec name and then the event's value as two
 * tokens, and reads them back in the same order. read returns null when the first token does not
 * match the name, ignoring case. Table entry 1 is passed to every CodecIo call, entry 0 is the
 * help text and entry 2 the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec
implements Codec2 {
    private static final String[] strings = {SingleStringCodec.decodeString(SingleStringCodec.decodeChars("")), SingleStringCodec.decodeString(SingleStringCodec.decodeChars("")), SingleStringCodec.decodeString(SingleStringCodec.decodeChars(""))};

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getCommandClass() {
        return StringParameterEvent.class;
    }

    @Override
    public String getHelp() {
        return strings[0];
    }

    @Override
    public boolean isFeature() {
        // Not reported as a feature.
        return false;
    }

    @Override
    public void write(Command command, OutputStream outputStream) throws IOException {
        // The cast throws ClassCastException for any other command type.
        StringParameterEvent stringParameterEvent = (StringParameterEvent)command;
        CodecIo.writeToken(this.getName(), strings[1], false, false, outputStream);
        // The value token is written with the fourth argument true, while the name token before it
        // uses false.
        CodecIo.writeToken(stringParameterEvent.getValue(), strings[1], false, true, outputStream);
    }

    @Override
    public Command read(Session session, InputStream inputStream) throws IOException {
        // The name is compared ignoring case. On a mismatch, no value is read and null tells the
        // caller this codec does not apply.
        if (!CodecIo.readToken(inputStream, false, strings[1]).equalsIgnoreCase(this.getName())) {
            return null;
        }
        // The value is read with the second argument true, unlike the name token above.
        String value = CodecIo.readToken(inputStream, true, strings[1]);
        // The value is passed through exactly as readToken returned it.
        return new StringParameterEvent(session, value);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A single-character input gets one XOR; every other input is returned as is.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x66);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            // Rewrites the shared array one index at a time.
            chars = SingleStringCodec.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The result is the same array that was passed in, with one slot changed.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 51;
                break;
            }
            case 1: {
                key = 30;
                break;
            }
            case 2: {
                key = 26;
                break;
            }
            case 3: {
                key = 80;
                break;
            }
            default: {
                key = 102;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
