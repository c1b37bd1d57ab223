/*
 * Carries a byte payload from a session as a named command that can also be read as text. Both the
 * String constructor and getText pass strings[0] to StringTools, so text given to the constructor
 * comes back from getText when that conversion keeps it intact. CommandBase supplies the source
 * session and the sequenceNumber used in getParametersString. accept casts the handler to
 * ByteEventVisitor so that dispatch reaches onByteArrayEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ByteArrayEvent extends CommandBase {

    private final byte[] data;

    public ByteArrayEvent(Session source, byte[] data) {
        super(source);
        // The check runs before assignment; the array is stored by reference, so later changes by
        // the caller show through getData and getText.
        Assert.notNull(data);
        this.data = data;
    }

    public ByteArrayEvent(Session session, String str) {
        this(session, StringTools.encode(str, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // Decodes on every call; no text is cached.
        return StringTools.decode(data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Layout is strings[3], sequence number, strings[2], text; e.g. sequence 7 and text "abc"
        // give strings[3] + "7" + strings[2] + "abc".
        StringBuffer buffer = new StringBuffer(strings[3]);
        buffer.append(sequenceNumber);
        buffer.append(strings[2]);
        buffer.append(getText());
        return buffer.toString();
    }

    @Override
    protected void accept(EventHandler visitor) {
        ((ByteEventVisitor) visitor).onByteArrayEvent(this);
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5, so indexes 0, 5 and 10 share the first key.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 73;
                    break;
            }
            // XOR with the same key undoes itself, so running the same key sequence twice restores
            // the input.
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed here, before decodeString applies its position-0 key
        // to it; longer inputs pass through untouched.
        if (chars.length == 1) {
            chars[0] ^= 73;
        }

        return chars;
    }

    /**
     * Built once at class initialisation; the methods above read fixed indexes 0 to 3.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
