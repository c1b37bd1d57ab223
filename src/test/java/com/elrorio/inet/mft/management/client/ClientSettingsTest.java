/*
 * Checks the management client's settings: a ClientSettings built in a child context takes the
 * values that a handler bound only on the enclosing application context sets, and ThemeOptions
 * saves a theme and locale to a Preferences node, falling back to its default theme class name
 * when nothing is saved.
 */
package com.elrorio.inet.mft.management.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class ClientSettingsTest {

    private static final ThemeInfo[] THEMES = {new ThemeInfo("a", "x.A"), new ThemeInfo("b", "x.B")};

    @Test
    void settingsComeFromTheApplicationInAnEnclosingContext() {
        CommonEventContext application = new CommonEventContext();
        // The second locale array, not the first, is what getResourceManager().getLocales() is
        // expected to return below; the first is never checked.
        application.bind(ClientSettings.class, (ClientListener) settings -> settings.setValues(null, THEMES,
                new Locale[] {Locale.ENGLISH}, new Locale[] {Locale.GERMAN}, new Class[] {String.class},
                new Class[] {Integer.class}));
        ClientSettings settings = new ClientSettings(new CommonEventContext(application));
        assertArrayEquals(THEMES, settings.getAppearanceOptions().getThemes());
        assertArrayEquals(new Locale[] {Locale.GERMAN}, settings.getResourceManager().getLocales());
        assertArrayEquals(new Class[] {String.class}, settings.getTriggerSettings().getEventClasses());
        assertArrayEquals(new Class[] {Integer.class}, settings.getRegistry().getActionClasses());
    }

    @Test
    void themeOptionsKeepTheChoiceAndFallBackToTheDefault() throws Exception {
        // The nanoTime suffix gives each run its own node, so values saved by an earlier run
        // cannot decide the fallback check.
        Preferences node = Preferences.userRoot().node("theme-options-test-" + System.nanoTime());
        try {
            ThemeOptions options = new ThemeOptions("x.B", THEMES, node);
            // Nothing is saved yet, so load falls back to the default class name x.B, which
            // matches THEMES[1].
            assertEquals(THEMES[1], options.load().getThemeInfo());
            options.save(new ClientConfiguration(THEMES[0], Locale.FRENCH));
            ClientConfiguration loaded = new ThemeOptions("x.B", THEMES, node).load();
            assertEquals(new ClientConfiguration(THEMES[0], Locale.FRENCH), loaded);
        } finally {
            node.removeNode();
        }
    }
}
