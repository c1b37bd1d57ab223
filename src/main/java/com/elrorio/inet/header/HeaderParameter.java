package com.elrorio.inet.header;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Models a header parameter with a name and a value.
 */
public class HeaderParameter implements HeaderValue, Serializable {

    protected String name;
    protected String value;

    private static final char[] SPECIAL_CHARS = {};

    /**
     * Default constructor.
     */
    public HeaderParameter() {
        name = "";
        value = "";
    }

    /**
     * Initializes a HeaderParameter from a String.
     * @param s The String to intialize the parameter from
     * @throws CookieException if the operation fails.
     */
    public HeaderParameter(String s) throws CookieException {
        this();
        parseBytes(s.getBytes());
    }

    /**
     * Initializes a HeaderParameter from an array of bytes.
     * @param bytes The byte array to initialize the parameter from
     * @throws CookieException if the operation fails.
     */
    public HeaderParameter(byte[] bytes) throws CookieException {
        this();
        parseBytes(bytes);
    }

    /**
     * This constructor uses the default encoding scheme to encode field values.
     * @param name The parameter name.
     * @param value The parameter value.
     * @throws CookieException Thrown if the operation fails.
     */
    public HeaderParameter(String name, String value) throws CookieException {
        this(name, value, strings[5]);
    }

    /**
     * This constructor uses a specific encoding scheme to encode field values.
     * @param name The parameter name.
     * @param value The parameter value.
     * @param encoding The preferred character encoding.
     * @throws CookieException Thrown if the operation fails.
     */
    public HeaderParameter(
            String name,
            String value,
            String encoding) throws CookieException {
        this.name = name;
        this.value = value;
        try {
            this.value = encodeValue(value, encoding);

            if (!value.startsWith("") &&
                    needsQuoting())
                this.value = "" + this.value + "";
        } catch (UnsupportedEncodingException e) {
            throw new CookieException(strings[0]
                    + encoding);
        }
    }

    private String encodeValue(
            String value,
            String encoding) throws UnsupportedEncodingException {
        return HeaderCodec.encodeText(value, encoding, 0);
    }

    /**
     * Initializes the HeaderParameter from the bytes in bs
     * @param bs The byte array containing the parameter
     * @throws CookieException if the operation fails
     */
    protected void parseBytes(byte[] bs) throws CookieException {
        parse(new ByteBuffer(bs));
    }

    /**
     * Initializes the HeaderParameter from the parameters contained in bb
     * @param bb The byte buffer containing the parameter
     * @throws CookieException if the operation fails
     */
    protected void parse(ByteBuffer bb) throws CookieException {
        try {
            String s = bb.toString(strings[2]).trim();
            int index = s.indexOf(61);                     //equals
            String line = null;
            String valuePart = null;

            if (index == -1)
                line = s;
            else {
                line = s.substring(0, index);
                valuePart = s.substring(index + 1);
            }

            name = line;
            value = valuePart;

            if (name != null)
                name = name.trim();
            if (value != null)
                value = value.trim();

        } catch (UnsupportedEncodingException e) {
            throw new CookieException(strings[3], e);
        } catch (StringIndexOutOfBoundsException e) {
            throw new CookieException(strings[4]
                    + bb.toString(), e);
        }
    }

    /**
     * Returns the name of the HeaderParameter.
     * @return The name of the HeaderParameter
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the HeaderParameter
     * @param name The new name of the HeaderParameter
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value of the HeaderParameter with double quotes removed.
     * @return The value of the HeaderParameter.
     */
    public String getQuotedValue() throws CookieException {
        return value == null ? null : MimeEntity.removeChar(getValue(), '"');
    }

    /**
     * Returns the value of the HeaderParameter. Encoded values are
     * automatically decoded.
     * @return The value of the HeaderParameter after decoding.
     * @throws CookieException Thrown if the operation fails.
     */
    public String getValue() throws CookieException {
        if (value != null && value.indexOf(strings[1]) != -1) {
            try {
                return HeaderCodec.decodeWord(value);
            } catch (UnsupportedEncodingException e) {
                throw new CookieException(e.getMessage(), e);
            }
        } else return value;
    }

    /**
     * Sets the value of the HeaderParameter.
     * @param value The new value of the HeaderParameter.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns a string representation of HeaderParameter.
     * @return A string representation of HeaderParameter.
     */
    @Override
    public String toString() {
        if (value != null)
            return name + "" + value;
        else return name;
    }

    private boolean needsQuoting() {
        int z = MimeEntity.instanceCount;
        boolean needsQuoting = false;
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            if (i < chars.length) {
                char c = chars[i];
                int j = 0;
                do {
                    if (j < SPECIAL_CHARS.length) {
                        if (c == SPECIAL_CHARS[j]) {
                            needsQuoting = true;
                            if (z == 0) break;
                        }
                        j++;
                    } else break;
                }
                while (z == 0);
                i++;
            } else break;
        }
        while (z == 0);
        return needsQuoting;
    }

    /**
     * Converts a string to a char array, applying the single-character key to strings shorter than two characters.
     * @param s A String that will be converted to a char array.
     * @return The char array.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 22);
        return chars;
    }

    /**
     * Decodes the chars with a repeating five-value XOR key.
     * @param chars A char array that will be decoded and converted to a String.
     * @return The decoded, interned String.
     */
    private static String xorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^
                    ((i % 5 == 0) ? 90 :
                            (i % 5 == 1) ? 103 :
                                    (i % 5 == 2) ? 37 :
                                            (i % 5 == 3) ? 17 : 22));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
    };
}
