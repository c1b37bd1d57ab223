/*
 * Swing action that adds a locale entry to a combo box of TaggedProperties. It gathers the locales
 * offered by the client's resource manager, drops those the combo box already holds, and shows the
 * rest in a LocaleSelectionDialog. A confirmed choice becomes a new TaggedProperties entry, tagged
 * with the locale's language and backed by the box's first entry as defaults, and that entry is
 * then selected. The combo box model must be a DefaultComboBoxModel, or the casts fail.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AddLocaleAction extends ContextAction {

    public AddLocaleAction(EventContext context, JComboBox comboBox) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(comboBox);
        this.comboBox = comboBox;
    }

    public void actionPerformed(ActionEvent e) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
        // An empty model has no first entry to serve as defaults for a new locale, so the action
        // does nothing.
        if (model.getSize() == 0) {
            return;
        } else {
            Locale availableLocales[] = getAvailableLocales();
            LocaleSelectionDialog dialog = new LocaleSelectionDialog(context, availableLocales);
            // showLocaleDialog returns true on cancel, so a canceled dialog leaves the model
            // unchanged.
            if (showLocaleDialog(dialog)) {
                return;
            } else {
                TaggedProperties property = createLocaleProperties(dialog.getSelectedLocale());
                model.addElement(property);
                comboBox.setSelectedItem(property);
                return;
            }
        }
    }

    /**
     * Shows the dialog, disposes it, then reports whether the user canceled.
     */
    private boolean showLocaleDialog(LocaleSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Element 0 becomes the parent properties, so a new locale falls back to the first entry's
     * values. The tag is the language code, e.g. "fr" for Locale.FRANCE, and the label is the
     * locale's display name.
     */
    private TaggedProperties createLocaleProperties(Locale locale) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
        TaggedProperties defaultProperties = (TaggedProperties) model.getElementAt(0);
        TaggedProperties props = new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), defaultProperties);
        return props;
    }

    private Locale[] getAvailableLocales() {
        // The TreeSet both orders and de-duplicates through LocaleComparator, so locales it
        // compares as equal collapse into one entry.
        SortedSet locales = new TreeSet(new LocaleComparator(this, null));
        locales.addAll(Arrays.asList(new ClientSettings(context).getResourceManager().getLocales()));
        return removeExistingLocales(locales, comboBox.getModel());
    }

    // For each model entry, drops the first locale whose language matches its tag.
    private Locale[] removeExistingLocales(Collection locales, ComboBoxModel modelLocales) {
        for (int i = 0; i < modelLocales.getSize(); i++) {
            TaggedProperties data = (TaggedProperties) modelLocales.getElementAt(i);
            for (Iterator it = locales.iterator(); it.hasNext(); ) {
                Locale locale = (Locale) it.next();
                if (locale.getLanguage().equals(data.getTag())) {
                    it.remove();
                    break;
                }
            }
        }
        return (Locale[]) locales.toArray(new Locale[locales.size()]);
    }

    /**
     * Assigned only in the constructor, which rejects null.
     */
    private JComboBox comboBox;
    private final static String nameKey = decodeChars(toCharBuffer(""));
    private final static String descriptionKey = decodeChars(toCharBuffer(""));

    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 101;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeChars(char[] ac) {
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 14;
                    break;

                case 1:
                    j1 = 104;
                    break;

                case 2:
                    j1 = 75;
                    break;

                case 3:
                    j1 = 93;
                    break;

                default:
                    j1 = 101;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }
}
