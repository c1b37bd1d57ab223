/*
 * Renders Class and Class[] values as short text in Swing lists and tables. The default renderers
 * first set colors, font and border for selection and focus, and then only the icon and text are
 * replaced. simpleName reduces a class to a name, recursing through array component types.
 * formatClass then applies two regex replacements built in the constructor, and formatClasses
 * joins several names with a separator. All string constants are computed once, when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassCellRenderer implements ListCellRenderer, TableCellRenderer {

    // private/protected static final: -------------------------------------

    private static final String[] strings;
    /**
     * Placed between formatted class names in formatClasses.
     */
    private static final String separator = decode(xorChars(""));

    static {
        // Index roles: 0 and 1 wrap the strip prefix to form classNamePattern, 2 is the array
        // pattern, 4 and 3 replace matches of those two patterns, and 5 is appended once per array
        // dimension.
        strings = new String[]{
                decode(xorChars("")), decode(xorChars("")),
                decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};
    }

    
    // private: ------------------------------------------------------------
    
    private final DefaultListCellRenderer listRenderer;
    /**
     * Each delegate is reused for every cell, so the component returned is shared and its text is
     * overwritten on each call.
     */
    private final DefaultTableCellRenderer tableRenderer;
    /**
     * Used as a regular expression by String.replaceAll, so any regex metacharacters in
     * stripPrefix act as regex syntax.
     */
    private final String classNamePattern;
    private final String arrayNamePattern;

    // constructors: -------------------------------------------------------

    public ClassCellRenderer() {
        // With an empty strip prefix the class pattern is just strings[1] followed by strings[0].
        this("");
    }

    public ClassCellRenderer(String stripPrefix) {
        // Rejects a null prefix before concatenation, which would otherwise put the text "null"
        // into the pattern.
        Assert.notNull(stripPrefix);
        this.classNamePattern = strings[1] + stripPrefix + strings[0];
        this.arrayNamePattern = strings[2];
        this.listRenderer = new DefaultListCellRenderer();
        this.tableRenderer = new DefaultTableCellRenderer();
    }


    // interface javax.swing.ListCellRenderer: -----------------------------

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values that are not classes keep the default rendering, since only the two instanceof
        // branches change icon and text.
        Component component = listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            // Clears any icon the default renderer set, so only the formatted text shows.
            listRenderer.setIcon(null);
            listRenderer.setText(formatClasses(classes));
            if (AbstractPropertyPanel.instanceCount == 0) return component;
        }
        if (value instanceof Class) {
            Class cls = (Class) value;
            listRenderer.setIcon(null);
            listRenderer.setText(formatClass(cls));
        }
        return component;
    }


    // interface TableCellRenderer: ----------------------------------------

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Same approach as the list renderer: default rendering first, then the icon and text are
        // overwritten for class values.
        Component component = tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Class) {
            Class cls = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClass(cls));
        }
        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClasses(classes));
            if (AbstractPropertyPanel.instanceCount == 0) return component;
        }
        if (value instanceof Class) {
            Class cls = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClass(cls));
        }
        return component;
    }


    // private: ------------------------------------------------------------

    private String formatClass(Class cls) {
        // The class-name replacement runs on the full simple name first, and the array pattern
        // then runs on its result.
        return simpleName(cls).replaceAll(classNamePattern, strings[4]).replaceAll(arrayNamePattern, strings[3]);
    }
    
    /**
     * The separator goes after every element except the last, and an empty array yields an empty
     * string.
     */
    private String formatClasses(Class[] classes) {
        int count = AbstractPropertyPanel.instanceCount;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < classes.length) {
            buffer.append(formatClass(classes[i]));
            if (i < classes.length - 1) buffer.append(separator);
            i++;
            if (count != 0) break;
        }
        return buffer.toString();
    }

    private String simpleName(Class cls) {
        // Recurses once per array dimension, so a two-dimensional array gets strings[5] appended
        // twice after its component's name.
        if (cls.isArray()) return simpleName(cls.getComponentType()) + strings[5];
        String name = cls.getName();
        return name.substring(name.lastIndexOf("") + 1);
    }

    /**
     * Only a one-character input has its character XORed here; longer inputs pass to decode
     * unchanged.
     */
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        if (s.length == 1) s[0] ^= 0x6F;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        // Each character is XORed with one of five values chosen by its index modulo 5, changing
        // the array in place.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 0x59 : i % 5 == 1 ? 0x75 : i % 5 == 2 ? 0x07 : i % 5 == 3 ? 0x13 : 0x6F;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
