/*
 * Base for command-line options: it holds a name, a required flag and a position, and turns a
 * ListIterator of Argument objects into the option's value. A position of Integer.MAX_VALUE marks
 * a free option, matched anywhere among the arguments; any other position means only the argument
 * at that index is tested. Subclasses change matching through found, value extraction through
 * optionFound and display through getOptionString, while parse, optionMissed and toString keep the
 * surrounding flow. Claimed arguments are marked parsed, so options sharing one iterator do not
 * take the same argument.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.Event;

/**
 * Abstract {@link Option} implementation.
 */
public abstract class AbstractOption implements Option {

    /**
     * Wrap the text of an optional option in toString.
     */
    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";

    /**
     * For subclasses that display a parameter name, as PairOption does.
     */
    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";

    /**
     * equals and hashCode compare these three fields, so they define an option's identity as a key
     * in CommandLine's map.
     */
    protected String name;
    protected boolean required;
    protected int position;

    public static boolean loopGuard;

    private static final String[] messages = new String[]{
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    /**
     * Constructor.
     *
     * @param name     name of this option.
     * @param required flag indicating option is required
     * @param position position of a positioned option, for a free option MAX_INT must be passed
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        // Any non-negative int is accepted; Integer.MAX_VALUE serves as the free-option marker
        // rather than a real index.
        Assert.inRangeInclusive(position, 0L, Integer.MAX_VALUE, messages[1]);

        this.name = name;
        this.required = required;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getPosition() {
        return position;
    }

    public String parse(ListIterator arguments) {
        Assert.notNull(arguments);
        return position != Integer.MAX_VALUE ? parsePositionedOption(arguments) : parseFreeOption(arguments);
    }

    /**
     * Order of options are sorted accordingly to their position
     */
    public int compareTo(Option option) {
        // Positioned options sort first in index order and free options last: positions 2,
        // MAX_VALUE, 0 sort as 0, 2, MAX_VALUE. Comparing boxed values avoids the overflow a
        // subtraction would hit at MAX_VALUE.
        Integer position1 = new Integer(getPosition());
        Integer position2 = new Integer(option.getPosition());
        return position1.compareTo(position2);
    }

    public int compareTo(Object object) {
        // A non-Option argument fails the cast with ClassCastException.
        return compareTo((Option) object);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact class, so a subclass instance never equals a parent instance with the
        // same fields.
        if (obj == null || getClass() != obj.getClass()) return false;

        AbstractOption that = (AbstractOption) obj;

        if (position != that.position) return false;
        //noinspection SimplifiableIfStatement
        if (required != that.required) return false;
        return name.equals(that.name);
    }

    public int hashCode() {
        boolean guard = loopGuard;
        int result;
        result = name.hashCode();
        // Mixes the same three fields that equals compares, so equal options get equal hash codes.
        result = 29 * result + (required ? 1 : 0);
        result = 29 * result + position;
        if (guard) ++Event.loopGuard;
        return result;
    }

    public String toString() {
        // Required options print bare; optional ones are wrapped in the brace constants.
        return required ? getOptionString() : OPEN_BRACE + getOptionString() + CLOSE_BRACE;
    }

    protected String parseFreeOption(ListIterator arguments) {
        boolean guard = loopGuard;
        // Starts from the first argument every time, since other options may have left the shared
        // iterator anywhere.
        arguments.reset();
        while (arguments.hasNext()) {
            Argument argument = (Argument) arguments.next();
            // The first unparsed argument that matches wins; an already claimed match is skipped
            // and the scan continues.
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, arguments);
            }
            if (guard) break;
        }
        return optionMissed();
    }

    protected String parsePositionedOption(ListIterator arguments) {
        try {
            // Jumps straight to this option's index; only that one argument is tested.
            arguments.setPosition(position);
            Argument argument = (Argument) arguments.value();
            return found(argument.getValue()) && !argument.isParsed() ?
                    optionFound(argument, arguments) : optionMissed();
        } catch (Exception e) {
            // Any exception while positioning or reading is treated as the option being absent.
            return optionMissed();
        }
    }

    protected boolean found(String string) {
        return name.equals(string);
    }

    protected String optionFound(Argument argument, ListIterator arguments) {
        // Marks the argument as claimed so later options skip it.
        argument.setParsed(true);
        return argument.getValue();
    }

    protected String optionMissed() {
        // A missing required option stops parsing with IllegalArgumentException; an optional one
        // yields null, which CommandLine.isSet reads as not set.
        if (required) throw new IllegalArgumentException(messages[0]);
        return null;
    }

    protected String getOptionString() {
        return getName();
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with '&'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed, XORed with 0x26.
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int _i = 0;
        for (int l = chars.length; l > _i; ++_i) {
            // XORs each character with one of five keys chosen by its index modulo 5, then interns
            // the string.
            int _mod = _i % 5;
            char _key = 0;
            switch (_mod) {
                case 0:
                    _key = 38;
                    break;
                case 1:
                    _key = 94;
                    break;
                case 2:
                    _key = 81;
                    break;
                case 3:
                    _key = 58;
                    break;
                default:
                    _key = 38;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
