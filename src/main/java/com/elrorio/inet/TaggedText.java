/*
 * Immutable pair of a string and a boolean with a binary form. The text is encoded in a fixed
 * charset and written as a block through BinaryData, followed by one boolean through BooleanCodec.
 * read consumes the block first and then the boolean, so write must keep that same order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A string paired with a boolean flag.
 */
public class TaggedText {
    private final String text;
    private final boolean flagged;
    public static int counter;
    public static int flowState;
    /**
     * The same charset name is used by read and write. If the name is unsupported, both
     * String(byte[], String) and getBytes throw UnsupportedEncodingException, which is an
     * IOException.
     */
    private static final String charset = decodeString(xorChars(""));

    public static TaggedText read(InputStream inStream) throws IOException {
        Assert.notNull(inStream);
        // The text block must be read before the boolean, matching the order in write.
        String text = new String(BinaryData.readBlockStrict(inStream), charset);
        boolean flag = BooleanCodec.readBoolean(inStream);
        return new TaggedText(text, flag);
    }

    public TaggedText(String text, boolean flag) {
        Assert.notNull(text);
        this.text = text;
        this.flagged = flag;
    }

    public String getText() {
        return text;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void write(OutputStream outStream) throws IOException {
        Assert.notNull(outStream);
        // The text is written first, so read can take the block before the flag.
        BinaryData.writeBlockChecked(text.getBytes(charset), outStream);
        BooleanCodec.writeBoolean(flagged, outStream);
    }

    @Override
    public String toString() {
        // Only the text is returned, so the flag does not appear in the string form.
        return text;
    }

    private static char[] xorChars(String source) {
        char[] dest = source.toCharArray();
        // Only single-character inputs are altered before decodeString runs.
        if (dest.length == 1) {
            dest[0] = (char) (dest[0] ^ 0x1C);
        }
        return dest;
    }

    // XORs each character with a five-character rotating key.
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'm' : i % 5 == 1 ? '\"' : i % 5 == 2 ? '\t' : i % 5 == 3 ? 'j' : '\034'));
            i++;
        }
        return new String(chars).intern();
    }

}
