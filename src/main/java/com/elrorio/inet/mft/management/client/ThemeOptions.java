/*
 * Keeps the user's theme and locale in a preferences node. load matches the stored theme name
 * against the offered themes, with two fallbacks, and reads the stored locale tag; save writes the
 * theme's class name and the locale's language tag, then flushes.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.IOException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The themes the client offers, with the one used until the user picks another; keeps the
 * user's choice of theme and locale in the user's preferences.
 */
public class ThemeOptions implements ClientConfigurationStore {

    private static final String THEME_KEY = "theme";
    private static final String LOCALE_KEY = "locale";

    private final String defaultTheme;
    private final ThemeInfo[] themes;
    private final Preferences preferences;

    public ThemeOptions(String defaultTheme, ThemeInfo[] themes) {
        this(defaultTheme, themes, Preferences.userNodeForPackage(ThemeOptions.class));
    }

    ThemeOptions(String defaultTheme, ThemeInfo[] themes, Preferences preferences) {
        Assert.notNull(defaultTheme);
        Assert.notNull(themes);
        this.defaultTheme = defaultTheme;
        this.themes = themes;
        this.preferences = preferences;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public ClientConfiguration load() throws IOException {
        // The stored value may be a class name or a display name, since findTheme matches either;
        // with nothing stored, the default name is looked up.
        ThemeInfo theme = findTheme(preferences.get(THEME_KEY, defaultTheme));
        if (theme == null)
            theme = findTheme(defaultTheme);
        // This is the last fallback when neither name matches; an empty themes array throws
        // ArrayIndexOutOfBoundsException here.
        if (theme == null)
            theme = themes[0];
        String tag = preferences.get(LOCALE_KEY, null);
        // Without a stored tag, the JVM's default locale is used.
        Locale locale = tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
        return new ClientConfiguration(theme, locale);
    }

    public void save(ClientConfiguration configuration) throws IOException {
        Assert.notNull(configuration);
        preferences.put(THEME_KEY, configuration.getThemeInfo().getClassName());
        preferences.put(LOCALE_KEY, configuration.getLocale().toLanguageTag());
        try {
            // A failure of the backing store is rethrown as the IOException that save declares.
            preferences.flush();
        } catch (BackingStoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the first theme whose class name or name equals the argument, or null.
     */
    private ThemeInfo findTheme(String name) {
        for (ThemeInfo theme : themes)
            if (theme.getClassName().equals(name) || theme.getName().equals(name))
                return theme;
        return null;
    }
}
