package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Command line argument
 */
public class Argument {

    private final String value;
    private boolean parsed;

    private static final String[] messages = new String[]{
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
    };

    /**
     * Constructor
     *
     * @param value argument's value
     */
    public Argument(String value) {
        Assert.isValidString(value);

        this.value = value;
        parsed = false;
    }

    /**
     * @return argument's value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return flag indicating that argument has been parsed already
     */
    public boolean isParsed() {
        return parsed;
    }

    /**
     * @param parsed flag indicating that argument has been parsed already
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * @return value of argument appended with its parsed status.
     */
    public String toString() {
        return value + messages[0] + (parsed ? messages[2] : messages[1]);
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with 'P'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int _i = 0;
        for (int l = chars.length; l > _i; ++_i) {
            int _mod = _i % 5;
            char _key = 0;
            switch (_mod) {
                case 0:
                    _key = 100;
                    break;
                case 1:
                    _key = 2;
                    break;
                case 2:
                    _key = 104;
                    break;
                case 3:
                    _key = 36;
                    break;
                default:
                    _key = 80;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
