package com.elrorio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of a resource bundle, loaded at their first use.
 */
public class Resources {

    private final String bundleName;
    private ResourceBundle bundle;

    public Resources(String bundleName) {
        Assert.notNull(bundleName);
        this.bundleName = bundleName;
    }

    /**
     * Synchronized so that calls at the same time load the bundle once and all see it.
     */
    private synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            // With no bundle of that name this throws MissingResourceException and the field stays
            // null, so the next call tries again.
            bundle = ResourceBundle.getBundle(bundleName);
        }
        return bundle;
    }

    public String getString(String key) {
        // A missing key throws MissingResourceException.
        return getBundle().getString(key);
    }

    /** The text with its {0}, {1}, ... placeholders filled in. */
    public String getString(String key, String arg) {
        // MessageFormat treats single quotes as quoting: "Can''t open {0}" with "a.txt" gives
        // "Can't open a.txt".
        return MessageFormat.format(getString(key), new Object[]{arg});
    }

    public String getString(String key, String arg1, String arg2) {
        return MessageFormat.format(getString(key), new Object[]{arg1, arg2});
    }

    public String getString(String key, String arg1, String arg2, String arg3) {
        return MessageFormat.format(getString(key), new Object[]{arg1, arg2, arg3});
    }

    /** The first character of the text (a mnemonic), or 0 if the text is empty. */
    public char getChar(String key) {
        String s = getString(key);
        return s.length() == 0 ? 0 : s.charAt(0);
    }
}
