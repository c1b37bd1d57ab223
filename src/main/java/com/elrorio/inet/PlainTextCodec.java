/*
 * A codec for SimpleNoticeEvent that writes and reads only its own name, as a single token with no
 * parameters. write checks the command's exact class before writing. read returns null unless the
 * token equals the codec name, ignoring case, so a caller can try other codecs. The name, help
 * text, check message and the fourth argument passed to every CodecIo call come from a table built
 * at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainTextCodec
implements Codec2 {
    /**
     * Entry 0 is the help text, 1 the name, 2 the message for a class mismatch, and 3 the value
     * passed to CodecIo when reading and writing.
     */
    private static final String[] strings = {PlainTextCodec.decodeString(PlainTextCodec.decodeChars("")), PlainTextCodec.decodeString(PlainTextCodec.decodeChars("")), PlainTextCodec.decodeString(PlainTextCodec.decodeChars("")), PlainTextCodec.decodeString(PlainTextCodec.decodeChars(""))};

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Class getCommandClass() {
        return SimpleNoticeEvent.class;
    }

    @Override
    public String getHelp() {
        return strings[0];
    }

    @Override
    public boolean isFeature() {
        // Reports this codec as a feature, unlike SingleStringCodec and StringPairCodec.
        return true;
    }

    @Override
    public void write(Command command, OutputStream outputStream) throws IOException {
        // areEqual compares classes exactly, so a subclass of SimpleNoticeEvent fails this check.
        Assert.areEqual(command.getClass(), this.getCommandClass(), strings[2]);
        CodecIo.writeToken(this.getName(), strings[3], false, false, outputStream);
    }

    @Override
    public Command read(Session session, InputStream inputStream) throws IOException {
        // The token is compared with the name ignoring case, so "ABC" and "abc" are both accepted.
        if (!CodecIo.readToken(inputStream, false, strings[3]).equalsIgnoreCase(this.getName())) {
            return null;
        }
        // The event is built from the session alone; nothing else is read for it.
        return new SimpleNoticeEvent(session);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Input of exactly one character gets a single XOR; everything else is returned as given.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x1A);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        // Each index is rewritten in place, and the interned String is made from the rewritten
        // array.
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = PlainTextCodec.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The key argument is discarded; position mod 5 selects which of the five masks applies.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 122;
                break;
            }
            case 1: {
                key = 21;
                break;
            }
            case 2: {
                key = 75;
                break;
            }
            case 3: {
                key = 94;
                break;
            }
            default: {
                key = 26;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
