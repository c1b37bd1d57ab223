/*
 * Holds a name and value pair with no setters, plus four shared constants built at class load
 * through the private constructor, which supplies an empty name. The public constructor requires a
 * non-null name and a value that Assert.isValidString accepts. The constants therefore pass
 * through the same checks when the class is initialised.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class Label {

    /**
     * These are created while the class initialises, so their values are checked by isValidString
     * at that moment.
     */
    public static final Label FIRST = new Label(decodeString(toCharKey("")));
    public static final Label SECOND = new Label(decodeString(toCharKey("")));
    public static final Label THIRD = new Label(decodeString(toCharKey("")));
    public static final Label FOURTH = new Label(decodeString(toCharKey("")));

    /**
     * Not final, but nothing in the class reassigns these fields after construction.
     */
    private String name;
    private String value;

    public Label(String name, String value) {
        Assert.notNull(name);
        // The value check is stricter than the name check, which accepts any non-null string.
        Assert.isValidString(value);
        this.name = name;
        this.value = value;
    }

    private Label(String value) {
        this("", value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed here; decodeString then applies its own index-0
        // key.
        if (chars.length == 1) {
            chars[0] ^= 5;
        }

        return chars;
    }
}
