/*
 * A codec for PairEvent that writes the codec name, an optional first value and then the second
 * value. read takes the name token and then up to two strings, and builds a PairEvent whose
 * argument order depends on the first string it read. read returns null when the name token does
 * not match, ignoring case. Table entry 0 is passed to every CodecIo call, entry 1 is the help
 * text and entry 2 the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringPairCodec
implements Codec2 {
    private static final String EMPTY = "";
    /**
     * Decoded once at class load, through decodeChars and then decodeString.
     */
    private static final String[] strings = {StringPairCodec.decodeString(StringPairCodec.decodeChars("")), StringPairCodec.decodeString(StringPairCodec.decodeChars("")), StringPairCodec.decodeString(StringPairCodec.decodeChars(""))};

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getCommandClass() {
        return PairEvent.class;
    }

    @Override
    public String getHelp() {
        return strings[1];
    }

    @Override
    public boolean isFeature() {
        // Not reported as a feature.
        return false;
    }

    @Override
    public void write(Command command, OutputStream outputStream) throws IOException {
        // Throws ClassCastException if the command is not a PairEvent.
        PairEvent pairEvent = (PairEvent)command;
        CodecIo.writeToken(this.getName(), strings[0], false, false, outputStream);
        String first = pairEvent.getFirstValue();
        // The first value is written only when isValidString accepts it; the second value is
        // always written.
        if (StringTools.isValidString(first)) {
            // Concatenating with EMPTY gives the same text as first.
            CodecIo.writeToken(EMPTY + first, strings[0], false, true, outputStream);
        }
        CodecIo.writeToken(pairEvent.getSecondValue(), strings[0], false, true, outputStream);
    }

    @Override
    public Command read(Session session, InputStream inputStream) throws IOException {
        if (!CodecIo.readToken(inputStream, false, strings[0]).equalsIgnoreCase(this.getName())) {
            return null;
        }
        // Either string can be null, and both cases are handled below.
        String first = CodecIo.readString(inputStream, strings[0]);
        String second = CodecIo.readString(inputStream, strings[0]);
        // When first is non-null and starts with EMPTY, second (or EMPTY if it is null) becomes
        // the first value and first becomes the second. Otherwise first (or EMPTY if it is null)
        // is the first value and EMPTY is the second.
        return first != null && first.startsWith(EMPTY) ? new PairEvent(session, second != null ? second : EMPTY, first) : new PairEvent(session, first != null ? first : EMPTY, EMPTY);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x44);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            // Each index is visited once, and source is rewritten in place.
            chars = StringPairCodec.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The key parameter is overwritten by a mask picked by position mod 5.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 6;
                break;
            }
            case 1: {
                key = 87;
                break;
            }
            case 2: {
                key = 98;
                break;
            }
            case 3: {
                key = 43;
                break;
            }
            default: {
                key = 68;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
