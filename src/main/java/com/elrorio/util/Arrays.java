/*
 * Static helpers that render arrays as bracketed text and copy or wrap arrays. Both toString
 * overloads follow one pattern: a null array returns strings[2], an empty array returns
 * strings[0], and otherwise the result is '[' plus the elements joined by strings[1] plus ']'. The
 * byte overload prints each byte as two lowercase hex digits. The strings table is built once at
 * class load by passing decodeChars output through decodeString.
 */
package com.elrorio.util;

import java.util.List;

public class Arrays {

    /**
     * Filled during class initialization; index 0 is the empty-array result, 1 the separator
     * between elements and 2 the null-array result.
     */
    private static final String[] strings =
            new String[]{
                    decodeString(
                            decodeChars("")),
                    decodeString(
                            decodeChars("")),
                    decodeString(
                            decodeChars(""))};

    public static String toString(Object[] objects) {
        if (objects == null) {
            return strings[2];
        } else if (objects.length == 0) {
            return strings[0];
        } else {
            StringBuffer s = new StringBuffer();
            s.append('[');
            for (int i = 0; i < objects.length; i++) {
                if (i > 0) {
                    s.append(strings[1]);
                }
                s.append(String.valueOf(objects[i]));
            }
            s.append(']');
            return s.toString();
        }
    }

    public static String toString(byte[] bytes) {
        if (bytes == null) {
            return strings[2];
        } else if (bytes.length == 0) {
            return strings[0];
        } else {
            StringBuffer s = new StringBuffer();
            s.append('[');
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    s.append(strings[1]);
                }
                // Pads to two digits: 0x0A masks to 10 and prints "0a", while -1 masks to 255 and
                // prints "ff".
                if ((bytes[i] & 0xff) < 16) {
                    s.append('0');
                }
                s.append(Integer.toHexString(bytes[i] & 0xff));
            }
            s.append(']');
            return s.toString();
        }
    }

    public static byte[] copy(byte[] src, byte[] dest) {
        // Copies dest.length elements from the start of src, so src must be at least as long as
        // dest or arraycopy throws; a longer src is truncated to fit.
        System.arraycopy(src, 0, dest, 0, dest.length);
        return dest;
    }

    public static Object[] copy(Object[] src, Object[] dest) {
        System.arraycopy(src, 0, dest, 0, dest.length);
        return dest;
    }

    public static List asList(Object[] items) {
        // Delegates to the JDK method, which returns a fixed-size list backed by items.
        return java.util.Arrays.asList(items);
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private Arrays() {
    }

    /**
     * Only a one-character input has that character XORed with 0x55; longer inputs pass through
     * unchanged to decodeString.
     */
    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x0055;
        }
        return result;
    }

    /**
     * XORs each char in place with a key picked by its position mod 5, then interns the result so
     * equal values share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            int c = (int) chars[i];
            switch (i % 5) {
                case 0 :
                    c ^= 0x0012;
                    break;
                case 1 :
                    c ^= 0x0011;
                    break;
                case 2 :
                    c ^= 0x0031;
                    break;
                case 3 :
                    c ^= 0x003D;
                    break;
                default :
                    c ^= 0x0055;
                    break;
            }
            chars[i] = (char) c;
        }
        return (new String(chars)).intern();
    }

}
