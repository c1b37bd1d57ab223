/*
 * Converts bytes to Base64 text and back. encode packs up to three input bytes into a 24-bit
 * group, writes four characters from alphabet with index 64 standing in for missing bytes, and
 * inserts CRLF when a line fills. decode skips every character that has no entry in codes,
 * rebuilds bytes six bits at a time, and throws Error if the count differs from the length it
 * predicted. The static formatData/parseData methods and the instance methods all route to these
 * two routines, with a fixed line size of 72. alphabet and codes are set once in the static
 * initializer and only read afterward.
 */
package com.elrorio.util;

public final class Base64Format implements BinaryDataFormat {

    /**
     * encode reads indexes 0 through 63 as digits and index 64 as the padding character.
     */
    private static char[] alphabet;
    /**
     * Indexed by char value, so only chars up to 255 may be looked up.
     */
    private static byte[] codes;
    private static final String[] strings =
            new String[]{
                    decodeString(
                            decodeChars("")),
                    decodeString(
                            decodeChars("")),
                    decodeString(
                            decodeChars(""))};

    static {
        alphabet = decodeString(
                decodeChars(""))
                .toCharArray();
        // reverse lookup table: 'A'-'Z', 'a'-'z', '0'-'9', '+', '/' map to 0..63,
        // every other character to -1
        codes = new byte[256];
        java.util.Arrays.fill(codes, (byte) -1);
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte)(i-'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte)(26+i-'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte)(52+i-'0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    private static char[] encode(byte[] data, int lineSize) {
        // lineSize must be positive; strings[2] is the message handed to Assert.
        Assert.greater(lineSize, 0L, strings[2]);

        // Reserves six chars per three-byte group, room for four digits plus a possible CRLF; for
        // 4 input bytes that is (6 / 3) * 6 = 12, and the unused tail is trimmed at the end.
        char[] result = new char[(data.length + 2) / 3 * 6];
        int column = 0;
        int i = 0;
        int j = 0;
        while (i < data.length) {
            // Counts how many of the two bytes after data[i] exist (0, 1 or 2), which decides how
            // many trailing digits become padding.
            int pad = 0;

            // process next 24-bit group
            int workPad = (data[i] & 0xFF) << 8;
            if (i + 1 < data.length) {
                workPad |= data[i + 1] & 0xFF;
                pad++;
            }
            workPad <<= 8;
            if (i + 2 < data.length) {
                workPad |= data[i + 2] & 0xFF;
                pad++;
            }

            // convert 24-bit group to four 6-bit base64 digits;
            // missing input bytes are marked with the padding character at index 64
            result[j + 3] = pad < 2 ? alphabet[64] : alphabet[workPad & 0x3F];
            workPad >>= 6;
            result[j + 2] = pad == 0 ? alphabet[64] : alphabet[workPad & 0x3F];
            workPad >>= 6;
            result[j + 1] = alphabet[workPad & 0x3F];
            result[j] = alphabet[(workPad >> 6) & 0x3F];

            column += 4;

            // insert a CRLF once a line has reached lineSize characters
            if (column == lineSize) {
                result[j + 4] = '\r';
                result[j + 5] = '\n';
                j += 2;
                column = 0;
            }

            i += 3;
            j += 4;
        }

        // Trims the array to the j characters actually written.
        char[] chars = new char[j];
        System.arraycopy(result, 0, chars, 0, j);
        return chars;
    }

    private static byte[] decode(char[] data) {
        // get input length, ignoring invalid character
        int length = data.length;
        for (int i = 0; i < data.length; ++i) {
            // The > 255 test comes first so codes is never indexed past its 256 entries.
            if (data[i] > 255 || codes[data[i]] < 0) --length;
        }

        // determine length of result data
        int resultLength = (length / 4) * 3;
        if (length % 4 == 3) resultLength += 2;
        if (length % 4 == 2) resultLength += 1;

        // decode encoded data
        byte[] result = new byte[resultLength];
        int value = 0;
        int resultIndex = 0;
        int workIndex = 0;
        for (int i = 0; i < data.length; ++i) {
            // get next byte, skip invalid characters
            byte b = (data[i] > 255) ? -1 : codes[data[i]];
            if (b < 0) continue;

            // store decoded 6-bit value into work buffer; when work buffer
            // is filled, store data into result buffer
            value <<= 6;
            workIndex += 6;
            value |= b;
            // Once eight or more bits are pending, the top eight leave as one byte; older bits
            // drift out of the top of value, but only the low workIndex + 8 bits are ever read.
            if (workIndex >= 8) {
                workIndex -= 8;
                result[resultIndex++] = (byte)((value >> workIndex) & 0xFF);
            }
        }

        if (resultIndex != result.length) {
            // Reached when the bytes produced differ from the predicted length; the message joins
            // strings[1], the produced count, strings[0] and the expected count.
            throw new Error(strings[1] +
                    resultIndex
                    + strings[0] +
                    result.length
                    + "");
        }

        return result;
    }

    public static String formatData(byte[] data) {
        return new String(encode(data, 72));
    }

    public static String formatData(byte[] bytes, int offset, int length) {
        // Checks the range before copying so arraycopy sees only valid bounds.
        Assert.isValidArray(bytes, offset, length);

        byte[] data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, data.length);

        return new String(encode(data, 72));
    }

    public static byte[] parseData(String formatted) {
        Assert.notNull(formatted);

        return decode(formatted.toCharArray());
    }

    /**
     * The instance methods satisfy BinaryDataFormat by delegating to the static ones.
     */
    public String format(byte[] data) {
        return Base64Format.formatData(data);
    }

    public String format(byte[] bytes, int offset, int length) {
        return Base64Format.formatData(bytes, offset, length);
    }

    public byte[] parse(String data) {
        return Base64Format.parseData(data);
    }

    /**
     * Same scheme as in Arrays, with this class's own XOR key.
     */
    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x001B;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            int c = (int) chars[i];
            switch (i % 5) {
                case 0 :
                    c ^= 0x0075;
                    break;
                case 1 :
                    c ^= 0x0072;
                    break;
                case 2 :
                    c ^= 0x003F;
                    break;
                case 3 :
                    c ^= 0x003F;
                    break;
                default :
                    c ^= 0x001B;
                    break;
            }
            chars[i] = (char) c;
        }
        return (new String(chars)).intern();
    }

}
