/*
 * Converts a TaggedBytes to and from a text of fields joined by SEPARATOR. encode writes the tag,
 * the byte count, each byte as an unsigned decimal, the count 2, and then the value as two bytes
 * with the high byte first. decode splits the text and reads the fields back in the same
 * positions. Example: bytes {0x01, 0xFF} with value 300 become the fields tag, 2, 1, 255, 2, 1,
 * 44.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class MessageCodec3
{
    private static final String SEPARATOR = "";

    private static final String text = decryptString(xorChars(""));

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x5e;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 127;
                    break;
                case (1):
                    ch ^= ';';
                    break;
                case (2):
                    ch ^= '&';
                    break;
                case (3):
                    ch ^= '}';
                    break;
                default:
                    ch ^= '^';
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }



    // Joins the tag, the byte count, the bytes, the value's byte count (2)
    // and the value's two bytes with the separator.
    public static String encode(TaggedBytes message)
    {
        byte[] body = message.getBytes();
        int length = message.getValue();

        StringBuffer sb = new StringBuffer();

        sb.append(message.getTag());
        sb.append(SEPARATOR);
        sb.append(body.length);
        for (int i = 0; i < body.length; i++)
        {
            sb.append(SEPARATOR);
            sb.append(body[i] & 0xff);
        }

        sb.append(SEPARATOR);
        sb.append(2);
        sb.append(SEPARATOR);
        // Only the low 16 bits of the value survive: 300 gives 1 and then 44, and a value of 65536
        // would encode as 0 and 0.
        sb.append(length >> 8 & 0xff);
        sb.append(SEPARATOR);
        sb.append(length & 0xff);

        return sb.toString();
    }


    public static TaggedBytes decode(String encoded)
    {
        String[] chunks  = StringTools.split(
            encoded, SEPARATOR, false
        );

        String typeText = chunks[0];
        ProtocolTag cursor = ProtocolTag.fromValue(typeText);

        // The count in chunks[1] fixes every later index; a negative count throws
        // NegativeArraySizeException, and a text with too few fields throws
        // ArrayIndexOutOfBoundsException.
        int subLength = Integer.parseInt(chunks[1]);
        byte[] bytes = new byte[subLength];
        for (int i = 0, startIndex = 2; i < bytes.length; i++)
        {
            // Casting to byte turns 255 back into -1, which matches the original byte 0xFF.
            bytes[i] = (byte)Integer.parseInt(chunks[startIndex + i]);
        }

        // The value's byte count follows the data bytes, at index 2 + subLength, and must be 2 or
        // the Assert fails.
        int firstLength = Integer.parseInt(chunks[2 + subLength]);
        Assert.areEqual(
            firstLength, 2, text
        );
        int first = 0;
        for (int startIndex = 3 + subLength, i = 0; i < firstLength; i++)
        {
            first <<= 8;
            // Each step shifts the running value left by 8 and ORs in the next byte: (1 << 8) | 44
            // = 300.
            first |= (Integer.parseInt(chunks[startIndex + i]) & 0xff);
        }

        return new TaggedBytes(bytes, first, cursor);
    }


    /**
     * The private constructor stops instances from being created; all members are static.
     */
    private MessageCodec3()
    {
        // NOP!
    }
}
