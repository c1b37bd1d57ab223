/*
 * Builds a two-row Swing form for choosing a GUI theme and a display locale, and converts it to
 * and from a ClientConfiguration. Both choice lists come from the appearance options of
 * ClientSettings. The constructor sets localised texts and then the layout. Texts, constraints and
 * the page title are drawn from a static table that unmask and decode build when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.ClientConfiguration;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Content panel for the theme and locale settings page. Allows the user
 * to choose a GUI theme and display locale.
 */
final class ThemeLocalePanel extends ContextPanel {

    private final JLabel themeLabel = new JLabel();
    /**
     * Field initialisers run after super(context), so this.context is already set here. A separate
     * ClientSettings is created for each list.
     */
    private final JComboBox themeBox = new JComboBox(new ClientSettings(this.context).getAppearanceOptions().getThemes());
    private final JLabel localeLabel = new JLabel();
    private final JComboBox localeBox = new JComboBox(new ClientSettings(this.context).getAppearanceOptions().getLocales());
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    public ThemeLocalePanel(EventContext context) {
        super(context);
        initTexts();
        initLayout();
    }

    public ClientConfiguration getConfiguration() {
        // The casts rely on the combo boxes holding only ThemeInfo and Locale items respectively.
        return new ClientConfiguration(
                (ThemeInfo) themeBox.getSelectedItem(),
                (Locale) localeBox.getSelectedItem()
        );
    }

    public void setConfiguration(ClientConfiguration configuration) {
        // Requires a non-null configuration. Because the boxes are not editable, each value is
        // selected only if the combo holds an equal item; otherwise the current selection stays.
        themeBox.setSelectedItem(configuration.getTheme());
        localeBox.setSelectedItem(configuration.getLocale());
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void initTexts() {
        themeLabel.setText(new StringResource(context, strings[4]).toString());
        localeLabel.setText(new StringResource(context, strings[5]).toString());
    }

    private void initLayout() {
        // Only the theme combo gets an extra constraint from the table; the locale combo is added
        // with defaults.
        setLayout(new MigLayout("", strings[3], strings[2]));
        add(themeLabel);
        add(themeBox, strings[1]);
        add(localeLabel);
        add(localeBox);
    }

    private static char[] unmask(String s) {
        // A one-character string has its character XORed with a fixed mask. Any other length
        // passes through as a plain char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Decodes the masked string constants with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The array is overwritten in place before interning. Index 3 uses key 114, because 3 % 5
        // = 3.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }
}
