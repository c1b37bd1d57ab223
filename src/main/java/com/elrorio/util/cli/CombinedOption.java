package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * This option represents possibility to use control-like options, eg. -vl.
 * It matches all options constructed with {@link #name}.
 * It is mandatory option.
 */
public class CombinedOption extends SingleOption {

    private static final String message = decodeString(toCharKey(""));

    /**
     * Constructor
     *
     * @param name     option's string matcher.
     * @param position position of a positioned option, for a free option MAX_INT must be passed
     */
    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    protected boolean found(String string) {
        boolean guard = AbstractOption.loopGuard;
        int i = 0;
        while (i < string.length()) {
            char c = string.charAt(i);
            Assert.isTrue(name.indexOf(c) >= 0, message);
            ++i;
            if (guard) break;
        }
        return true;
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with '+'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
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
                    _key = 58;
                    break;
                case 1:
                    _key = 27;
                    break;
                case 2:
                    _key = 57;
                    break;
                case 3:
                    _key = 90;
                    break;
                default:
                    _key = 43;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
