/*
 * Two-column Swing table model over a java.util.Properties object. Column 0 shows the key, column
 * 1 shows its value, and only values can be edited. Column titles come from two resource keys
 * resolved once per model. setProperties takes a sorted snapshot of the key names as rows, and
 * edits write straight into the same Properties object.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel {

    private final static String columnNames[] = new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * Localized titles, resolved per instance from columnNames in the constructor.
     */
    private final String columnLabels[] = new String[columnNames.length];

    public PropertiesTableModel(EventContext context) {
        super();
        for (int i = 0; i < columnLabels.length; i++)
            columnLabels[i] = (new StringResource(context, columnNames[i])).toString();

        rows = new ArrayList();
    }

    /**
     * Rows are rebuilt from propertyNames, which also includes keys from the Properties' defaults,
     * and sorted in natural String order, e.g. "b", "a", "C" become "C", "a", "b". A non-String
     * key fails the cast. Keys added to the Properties later appear only after this method is
     * called again.
     */
    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
        rows.clear();
        for (Enumeration e = this.properties.propertyNames(); e.hasMoreElements(); rows.add((String) e.nextElement()))
            ;
        Collections.sort(rows);
        fireTableDataChanged();
    }

    /**
     * Returns the same object passed to setProperties, including edits made through the table, or
     * null before the first call.
     */
    public Properties getProperties() {
        return properties;
    }

    public int getColumnCount() {
        return columnLabels.length;
    }

    public String getColumnName(int column) {
        return columnLabels[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Values are read live from properties, so a change made elsewhere to an existing key shows on
     * the next read. Any column other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        String key = (String) rows.get(row);
        switch (column) {
            case 0:
                return key;

            case 1:
                return properties.getProperty(key);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Writes object.toString() under the row's key whatever the column, so a null object throws
     * NullPointerException. Since only column 1 is editable, table edits arrive for that column.
     */
    public void setValueAt(Object object, int row, int column) {
        String key = (String) rows.get(row);
        properties.setProperty(key, object.toString());
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * A single-character array is XORed once with 67 before decodeString applies its own key.
     * Other lengths are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 67;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] ac) {
        // Works in place, picking each character's key by its position modulo 5, and interns the
        // result.
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 104;
                    break;

                case 1:
                    j1 = 77;
                    break;

                case 2:
                    j1 = 65;
                    break;

                case 3:
                    j1 = 19;
                    break;

                default:
                    j1 = 67;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }

    /**
     * Sorted key names, where each list index is a table row.
     */
    private final List rows;
    private Properties properties;
}
