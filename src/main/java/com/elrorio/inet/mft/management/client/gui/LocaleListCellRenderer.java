/*
 * Shows Locale entries in a list by their display language in the default locale, and removes any
 * icon from them. Other values keep the default renderer's text. DefaultListCellRenderer returns
 * itself as the component, so setText changes what is shown.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(final JList list, Object value, final int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if(value instanceof Locale) {
            Locale locale = (Locale) value;
            setIcon(null);
            setText(locale.getDisplayLanguage());
        }
        return component;
    }
}
