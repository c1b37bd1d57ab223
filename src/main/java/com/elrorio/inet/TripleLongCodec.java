/*
 * A codec for RangedStringEvent that writes the codec name, the label, the minimum and the maximum
 * as four tokens. read takes the name token, then the label, then up to two numeric tokens, and
 * decides the range from how many numbers were present. read returns null when the name token does
 * not match, ignoring case. Table entry 0 is passed to every CodecIo call, entry 1 is the help
 * text and entry 2 the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TripleLongCodec
implements Codec2 {
    private static final String[] strings = {TripleLongCodec.decodeString(TripleLongCodec.decodeChars("")), TripleLongCodec.decodeString(TripleLongCodec.decodeChars("")), TripleLongCodec.decodeString(TripleLongCodec.decodeChars(""))};

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getCommandClass() {
        return RangedStringEvent.class;
    }

    @Override
    public String getHelp() {
        return strings[1];
    }

    @Override
    public boolean isFeature() {
        // Reported as a feature.
        return true;
    }

    @Override
    public void write(Command command, OutputStream outputStream) throws IOException {
        // Throws ClassCastException for any other command type.
        RangedStringEvent rangedStringEvent = (RangedStringEvent)command;
        CodecIo.writeToken(this.getName(), strings[0], false, false, outputStream);
        // The label is the only token written with the third argument true.
        CodecIo.writeToken(rangedStringEvent.getLabel(), strings[0], true, true, outputStream);
        // Both the minimum and the maximum must be non-null here, because toString is called on
        // each of them.
        CodecIo.writeToken(rangedStringEvent.getMinValue().toString(), strings[0], false, true, outputStream);
        CodecIo.writeToken(rangedStringEvent.getMaxValue().toString(), strings[0], false, true, outputStream);
    }

    @Override
    public Command read(Session session, InputStream inputStream) throws IOException {
        if (!CodecIo.readToken(inputStream, false, strings[0]).equalsIgnoreCase(this.getName())) {
            return null;
        }
        // The label is read with readString, while both numbers are read with readToken.
        String label = CodecIo.readString(inputStream, strings[0]);
        String firstNumber = CodecIo.readToken(inputStream, false, strings[0]);
        String secondNumber = CodecIo.readToken(inputStream, false, strings[0]);
        // With two numbers, they become the minimum and the maximum; for example, tokens "5" and
        // "9" give a minimum of 5 and a maximum of 9. new Long throws NumberFormatException for a
        // non-numeric token.
        if (firstNumber != null && secondNumber != null) {
            return new RangedStringEvent(session, label, new Long(firstNumber), new Long(secondNumber));
        }
        // With only one number, it becomes the maximum and the minimum is null; for example, "9"
        // alone gives a maximum of 9.
        if (firstNumber != null) {
            return new RangedStringEvent(session, label, null, new Long(firstNumber));
        }
        // In every other case, both bounds are null.
        return new RangedStringEvent(session, label, null, null);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only an input of length one is changed.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 9);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            // Rewrites the array in place, once per index.
            chars = TripleLongCodec.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The mask comes from position mod 5, and the key argument is ignored.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 68;
                break;
            }
            case 1: {
                key = 76;
                break;
            }
            case 2: {
                key = 108;
                break;
            }
            case 3: {
                key = 73;
                break;
            }
            default: {
                key = 9;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
