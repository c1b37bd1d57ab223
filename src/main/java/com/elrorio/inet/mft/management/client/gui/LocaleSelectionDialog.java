/*
 * Wraps a LocaleSelectionPanel built from a given array of locales in a fixed-size dialog whose
 * title comes from a string resource. getSelectedLocale hands the question on to the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog extends StandardDialog {

    private static final String titleKey = decodeString(prepareChars(""));
    /**
     * Fixed size of 350 by 240 pixels, applied after construction.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(350, 240);

    private final LocaleSelectionPanel panel;

    public LocaleSelectionDialog(EventContext context, Locale[] locales) {
        // The dialog has no owner. The panel is created inline because the super call must come
        // first, and it is fetched back through getContent afterwards.
        super(null,
                new StringResource(context, titleKey).toString(),
                new LocaleSelectionPanel(context, locales),
                context);

        // The cast expects getContent to return the panel passed to the superclass constructor.
        this.panel = (LocaleSelectionPanel)getContent();
        setSize(DIALOG_SIZE);
    }

    public Locale getSelectedLocale() {
        return panel.getSelectedLocale();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 92; other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 92);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
