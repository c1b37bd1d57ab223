/*
 * Offers a combo box of the given locales, drawn by LocaleListCellRenderer beside a label, plus a
 * note with a title and a description from string resources. It always reports itself correct,
 * returns the selected locale on request, and uses its title as its string form.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel extends FormPanel {

    private static final String labelKey = decodeString(decodeChars(""));
    /**
     * Public keys, assigned in the static block below before any constructor can read them.
     */
    public static final String titleKey;

    public static final String descriptionKey;

    private final JComboBox localeCombo;
    private final String title;
    private final String description;

    static {
        titleKey = decodeString(decodeChars(""));
        descriptionKey = decodeString(decodeChars(""));
    }

    public LocaleSelectionPanel(EventContext context, Locale[] locales) {
        super(context, new GridBagPanel());
        int runtimeException = TabbedContainerPanel.counter;
        // The cast requires contentPanel to be a GridBagPanel, as is the one passed to super.
        GridBagPanel contentPanel = (GridBagPanel) this.contentPanel;
        // The items are the Locale objects themselves, in array order, which lets
        // getSelectedLocale cast the selection back.
        localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleListCellRenderer());
        contentPanel.addLine(new JLabel(
                new StringResource(this.context, labelKey).toString()),
                localeCombo);
        // Title and description are resolved once here and cached for getDescription and toString.
        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        notePanel.addContentLabel(title, description);
        if (Event.flag != 0) {
            runtimeException++;
            TabbedContainerPanel.counter = runtimeException;
        }
    }

    public String getDescription() {
        return description;
    }

    public Locale getSelectedLocale() {
        // Returns null when nothing is selected, for example when the locale array was empty.
        return (Locale) localeCombo.getSelectedItem();
    }

    /**
     * Does no validation; any selection, including none, is accepted.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        // Any component that renders this panel via toString shows the resolved title.
        return title;
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeString runs.
     */
    private static char[] decodeChars(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 'i';}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {96, 96, 64, 22, 105})[i % 5]);
        }
        return new String(array).intern();
    }
}
