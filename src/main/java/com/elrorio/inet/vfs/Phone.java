package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Phone code, number and extension
 */
public class Phone {

    private String code;

    private String number;

    private String extension;

    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        )
    };

    /**
     * Creates a Phone instance.
     * 
     * @param code - phone code
     * @param number - phone number
     * @param extension - phone extension
     */
    public Phone(String code, String number, String extension) {
        super();

        setCode(code);
        setNumber(number);
        setExtension(extension);
    }

    /**
     * @param phone gets cloned.
     */
    public Phone(Phone phone) {
        this(phone.code, phone.number, phone.extension);
    }

    /**
     * Default constructor
     */
    public Phone() {
        super();
    }

    /**
     * Returns the phone code.
     * 
     * @return Returns the code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the phone code.
     * 
     * @param code The code to set.
     */
    public void setCode(String code) {
        Assert.notNull(code);

        this.code = code;
    }

    /**
     * Returns the phone number.
     * 
     * @return Returns the number.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the phone number.
     * 
     * @param number The number to set.
     */
    public void setNumber(String number) {
        Assert.notNull(number);

        this.number = number;
    }

    /**
     * Returns the extension.
     * 
     * @return Returns the extension.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Sets the extension.
     * 
     * @param extension The extension to set.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * String representation of the object
     * 
     * @return a string
     */
    @Override
    public String toString() {

        StringBuilder d = new StringBuilder();

        d.
            append(strings[1]).
            append(code).
            append('\'').
            append(strings[0]).
            append(number).
            append('\'').
            append(strings[2]).
            append(extension).
            append('\'').
            append('}');

        return d.toString();
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= 'q';
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {'F', '2', '^', 23, 'q'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
