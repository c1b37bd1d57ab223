package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * Option representing a pair of parameter and parameter's value.
 * Eg. -u username, -p password.
 * First argument represents parameter's name, second - parameter's value.
 */
public class PairOption extends AbstractOption {

    private String parameter;

    public static int loopGuard2;

    private static final String message = decodeString(toCharKey(""));

    /**
     * Constructor
     *
     * @param name     option's name
     * @param required flag indicating option is required
     * @param position position of a positioned option, for a free option MAX_INT must be passed
     */
    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }

    /**
     * Constructor
     *
     * @param name      option's name
     * @param parameter the name of value
     * @param required  flag indicating option is required
     * @param position  position of a positioned option, for a free option MAX_INT must be passed
     */
    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);
        Assert.notNull(parameter);

        this.parameter = parameter;
    }

    /**
     * @return the name of parameter's value
     */
    public String getParameter() {
        return parameter;
    }

    protected String getOptionString() {
        return name + " " + OPEN_PARAMETER_BRACE + parameter + CLOSE_PARAMETER_BRACE;
    }

    protected String optionFound(Argument argument, ListIterator arguments) {
        super.optionFound(argument, arguments);
        Argument valueArg = (Argument) arguments.next();
        Assert.isFalse(valueArg.isParsed(), message);
        valueArg.setParsed(true);
        return valueArg.getValue();
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with 'l'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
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
                    _key = 127;
                    break;
                case 1:
                    _key = 123;
                    break;
                case 2:
                    _key = 27;
                    break;
                case 3:
                    _key = 64;
                    break;
                default:
                    _key = 108;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
