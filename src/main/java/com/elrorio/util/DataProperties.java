package com.elrorio.util;

import java.util.Properties;

/**
 * Properties that hold typed values (numbers, flags) as their text.
 */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    /** Properties holding the same entries as the given ones. */
    public DataProperties(Properties properties) {
        // Copies the entries as they are now; later changes to the given properties are not seen
        // here.
        putAll(properties);
    }

    public void setProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    /** The value as a number; the default when it is absent or not a number. */
    public int getProperty(String key, int defaultValue) {
        String value = getProperty(key);
        try {
            // Surrounding spaces are allowed; e.g. " 42 " gives 42, while "4x" gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The value as a flag; the default when it is absent. */
    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Any text but "true" in any case gives false, so a misspelt flag reads as false, not as
        // the default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
