package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A text of a resource bundle in the locale set last.
 */
public class ResourcedText {

    private final String bundleName;

    private final String key;

    private Locale locale = Locale.getDefault();

    public ResourcedText(String bundleName, String key) {
        Assert.notNull(bundleName);
        Assert.notNull(key);
        this.bundleName = bundleName;
        this.key = key;
    }

    public void setLocale(Locale locale) {
        Assert.notNull(locale);
        this.locale = locale;
    }

    public String getValue() {
        return ResourceBundle.getBundle(bundleName, locale).getString(key);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
