/*
 * Converts header text to and from encoded words. encodeText builds one Base64 encoded word for
 * the whole input. If that word would not fit in the 75 characters left after usedLength, it
 * builds a space-separated series of shorter words instead. decodeWord takes the charset,
 * one-letter encoding type and payload out of an encoded word and decodes the payload with a codec
 * from CodecFactory. Delimiters, charset names and messages come from the strings table, which the
 * XOR routines at the end of the file build once at class load.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class HeaderCodec {

    /**
     * Indices 0 and 1 are the charsets that encodeWord leaves unencoded. Indices 3, 5 and 4 are
     * the pieces placed around the Base64 payload, 2 is the message for a full line, and 6
     * replaces underscores in quoted-printable text.
     */
    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    /**
     * usedLength is the number of characters already on the header line, and every word built here
     * must stay shorter than 75 minus that. For example, usedLength 20 leaves maxLength 55, so the
     * whole-input word is returned only if it is at most 54 characters long.
     */
    public static String encodeText(String input, String charset, int usedLength) throws UnsupportedEncodingException {
        boolean b = MimeEntity.instanceCount != 0;
        // At 75 or more there is no room left, so the call fails before any encoding is done.
        if (usedLength >= 75) {
            throw new UnsupportedEncodingException(strings[2]);
        }
        String maxEncodedWord = encodeWord(input, charset);
        int maxLength = 75 - usedLength;
        // For these two charsets encodeWord returns the text unchanged, so chunks are appended
        // back to back with no separating space.
        boolean noSplit = charset.equalsIgnoreCase(strings[1]) || charset.equalsIgnoreCase(strings[0]);
        if (maxEncodedWord.length() >= maxLength) {
            StringBuffer result = new StringBuffer();
            char[] chars = input.toCharArray();
            int i = 0;

            while (true) {
                int j = 1;

                // Grows the candidate chunk chars[i..i+j) one character at a time until its
                // encoded form reaches maxLength.
                while (j <= chars.length - i) {
                    if (encodeWord(new String(chars, i, j), charset).length() >= maxLength) {
                        // so this isn't too much!
                        j--;

                        String encodeWord = encodeWord(new String(chars, i, j), charset);
                        i += j;
                        result.append(encodeWord);

                        if (noSplit) {
                            break;
                        }

                        result.append(" ");
                        if (!b) {
                            break;
                        }
                    }

                    // The remaining characters fit in one word, so that word is appended and the
                    // finished series is returned.
                    if (i + j == chars.length) {
                        result.append(encodeWord(new String(chars, i, j), charset));
                        if (!b) {
                            return result.toString();
                        }
                    }

                    ++j;
                    if (b) {
                        break;
                    }
                }
            }
        }

        return maxEncodedWord;
    }

    /**
     * Encodes <I>input</I> as a Base64 encoded word.
     * @param input text to be encoded
     * @param charset string denoting the charset of the input text
     * @return String encoded word
     * @throws UnsupportedEncodingException if any of the charset encodings are unsupported
     */
    private static String encodeWord(String input, String charset) throws UnsupportedEncodingException {
        StringBuffer result = new StringBuffer();

        // A null charset or one of the two pass-through charsets returns the input as is. Any
        // other name is used both in the word header and in input.getBytes, which throws
        // UnsupportedEncodingException if the JVM does not know the charset.
        if (charset != null && !charset.equalsIgnoreCase(strings[0]) && !charset.equalsIgnoreCase(strings[1])) {
            Base64 encoder = new Base64();

            result.append(strings[3]);
            result.append(charset);
            result.append(strings[5]);
            char[] encoded = encoder.encode(input.getBytes(charset));
            result.append(new String(encoded));
            result.append(strings[4]);
            if (MimeEntity.instanceCount != 0) {
                result.append(input);
            }
        } else {
            result.append(input);
        }
        return result.toString();
    }

    public static String decodeWord(String input) throws UnsupportedEncodingException {
        boolean b = MimeEntity.instanceCount != 0;
        String encodingType;
        String text;
        String charset;
        String decoded;
        byte[] data = null;
        int maxIndex = input.indexOf(strings[3]);
        // Steps two characters past the first end marker after the opening marker, and the loop
        // below moves this end further forward.
        int lastIndex = input.indexOf(strings[4], maxIndex) + 2;

        // Find the end of the last encoded word before whitespace.
        while (true) {
            try {
                int previousIndex = lastIndex;
                // Whitespace after an end marker ends the run of adjacent encoded words. Running
                // past the end of the string throws IndexOutOfBoundsException, which is caught and
                // ends the run the same way.
                if (Character.isWhitespace(input.charAt(lastIndex))) {
                    if (!b) {
                        break;
                    }
                    continue;
                }

                lastIndex = input.indexOf(strings[4], lastIndex);
                // No further end marker was found, so the last good end position is restored
                // before stopping.
                if (lastIndex == -1) {
                    lastIndex = previousIndex;
                    if (!b) {
                        break;
                    }
                }

                lastIndex += 2;
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }

        decoded = input.substring(maxIndex, lastIndex);
        maxIndex = decoded.indexOf("") + 1;
        lastIndex = decoded.indexOf("", maxIndex);
        // The charset sits between the first two delimiters and the encoding type is the single
        // character after the second. The payload starts three characters after it and runs to the
        // next end marker.
        charset = decoded.substring(maxIndex, lastIndex);
        encodingType = decoded.substring(lastIndex + 1, lastIndex + 2);
        text = decoded.substring(lastIndex + 3, decoded.indexOf(strings[4], lastIndex + 3));

        Codec codec = CodecFactory.getCodec(encodingType);
        if (codec instanceof QuotedPrintable && text.indexOf("") != -1) {
            char[] textChars = text.toCharArray();
            StringBuffer modifiedText = new StringBuffer();
            int i = 0;
            while (i < textChars.length) {
                char current = textChars[i];
                // Underscores are swapped for a table entry before the quoted-printable codec sees
                // them, and every other character is copied as is.
                if (current == '_') {
                    modifiedText.append(strings[6]);
                    if (b) {
                        modifiedText.append(current);
                    }
                } else {
                    modifiedText.append(current);
                }
                ++i;
                if (b) {
                    break;
                }
            }
            text = modifiedText.toString();
        }
        // Any decoding exception is swallowed, leaving data as null.
        try {
            if (codec != null) {
                data = codec.decode(text.toCharArray());
            }
        } catch (Exception e) {
            // Ignore decoding exceptions
        }
        return new String(data, charset);
    }

    /**
     * A single-character string gets one extra XOR with a fixed character before the shared pass
     * in decrypt, and longer strings pass through untouched.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '|';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5, then interns
     * the result.
     */
    private static String decrypt(char[] chars) {
        int length = chars.length;
        char[] cArray = chars;
        for (int i = 0; length > i; ++i) {
            char c = cArray[i];
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 28;
                    break;
                case 1:
                    xor = 14;
                    break;
                case 2:
                    xor = 26;
                    break;
                case 3:
                    xor = 89;
                    break;
                default:
                    xor = 124;
                    break;
            }
            cArray[i] = (char) (c ^ xor);
        }
        return new String(cArray).intern();
    }
}
