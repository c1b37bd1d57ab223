/*
 * Models SSH_MSG_USERAUTH_INFO_RESPONSE (id 61) as an array of reply strings. readFrom parses a
 * 32-bit count followed by that many length-prefixed blocks. writeTo emits the same layout after
 * whatever super.writeTo writes, and both use strings[0] as the charset name. The array is cloned
 * on the way in and on the way out, so callers never share it with an instance.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_MSG_USERAUTH_INFO_RESPONSE.
 */
public class InteractiveResponse extends TypedPacket {

    public static final int MESSAGE_ID = 61;

    private final String[] responses;

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Reads a message from the specified stream
     *
     * @param in the stream from which data will be read
     * @return an instance of the <code>InteractiveResponse</code> packet
     * @throws java.io.IOException if an I/O error occurs
     */
    public static InteractiveResponse readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // A negative count is rejected with an IOException, and a count of zero yields an empty
        // response array.
        int responsesLength = UInt32.readUInt32AsInt(in);

        if (responsesLength < 0) {
            throw new IOException("Invalid number of responses: " + responsesLength);
        }

        List responses = new ArrayList();

        for (int i = 0; i < responsesLength; ++i) {
            // Each reply is one length-prefixed block, decoded with the charset named by
            // strings[0].
            responses.add(new String(BinaryData.readBlockStrict(in), strings[0]));
        }

        return new InteractiveResponse((String[]) responses.toArray(new String[responses.size()]));
    }

    /**
     * Constructs a message
     *
     * @param responses text replies to the associated request's prompt(s)
     */
    public InteractiveResponse(String[] responses) {
        super(MESSAGE_ID);
        Assert.notNull(responses);
        // Cloned so that later edits to the caller's array cannot change this message.
        this.responses = responses.clone();
    }

    /**
     * Returns the replies
     *
     * @return text replies to the associated request's prompt(s)
     */
    public String[] getResponses() {
        return responses.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        super.writeTo(out);

        // The count goes first, then each reply as a checked block, in the order readFrom reads
        // them back.
        UInt32.writeIntValue(responses.length, out);

        for (int i = 0; i < responses.length; ++i) {
            BinaryData.writeBlockChecked(responses[i].getBytes(strings[0]), out);
        }
    }

    public String toString() {
        // Puts a separator only between items after the prefix label. For example, three replies
        // get two separators, and an empty array gives just the prefix.
        StringBuffer s = new StringBuffer();
        s.append(strings[2]);

        for (int i = 0; i < responses.length; ++i) {
            s.append(responses[i]);

            if (i < responses.length - 1) {
                s.append(strings[1]);
            }
        }

        return s.toString();
    }

    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 17;
        return chars;
    }

    /**
     * Index modulo 5 selects which of five XOR constants applies to each char; the array is
     * changed in place and the result interned.
     */
    private static String decodeString(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 96;
                    break;
                case 1:
                    chars[i] ^= 98;
                    break;
                case 2:
                    chars[i] ^= 25;
                    break;
                case 3:
                    chars[i] ^= 109;
                    break;
                default:
                    chars[i] ^= 17;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
