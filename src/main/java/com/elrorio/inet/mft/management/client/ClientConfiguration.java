/*
 * Holds the client's theme and display locale as a value that cannot change after construction,
 * with both required to be non-null. equals and hashCode compare just these two fields.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The administration client's own settings: the GUI theme and the display locale.
 */
public class ClientConfiguration {

    private final ThemeInfo theme;
    private final Locale locale;

    public ClientConfiguration(ThemeInfo theme, Locale locale) {
        Assert.notNull(theme);
        Assert.notNull(locale);
        this.theme = theme;
        this.locale = locale;
    }

    /**
     * Returns the same theme as getTheme.
     */
    public ThemeInfo getThemeInfo() {
        return theme;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false; subclasses of
        // ClientConfiguration are accepted.
        if (!(other instanceof ClientConfiguration))
            return false;
        ClientConfiguration that = (ClientConfiguration) other;
        return theme.equals(that.theme) && locale.equals(that.locale);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal configurations always hash alike. The
        // non-null rule in the constructor means neither call here can meet null.
        return theme.hashCode() * 31 + locale.hashCode();
    }
}
