/*
 * Single-column Swing table model over an editable list of strings. The row actions in this
 * package use it to remove, insert, look up and reorder entries. Every mutating method changes the
 * backing ArrayList and then calls fireTableDataChanged, so attached tables redraw in full. Column
 * headers are resolved once, in the constructor, through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class StringListTableModel extends AbstractTableModel implements RowList {
    /**
     * There is one key per column, so the length of this array fixes getColumnCount.
     */
    private static final String[] columnKeys = new String[]{decode(xorEncode(""))};
    private final String[] columnNames = new String[columnKeys.length];
    private final List rows;

    public StringListTableModel(EventContext eventContext, String[] rows) {
        super();
        boolean bool = SettingsNavigationPane.loopGuard;
        int i = 0;

        while(i < this.columnNames.length) {
            this.columnNames[i] = (new StringResource(eventContext, columnKeys[i])).toString();
            ++i;
            if (bool) {
                break;
            }
        }

        // The list must exist before setRows, which clears it and then fills it.
        this.rows = new ArrayList();
        this.setRows(rows);
    }

    /**
     * Returns a new array on each call, so changes made to it do not reach the model.
     */
    public String[] getRows() {
        return (String[])((String[])this.rows.toArray(new String[this.rows.size()]));
    }

    /**
     * Replaces the whole contents with the array's elements in order; duplicates are kept as
     * given.
     */
    public void setRows(String[] rows) {
        this.rows.clear();
        this.rows.addAll(Arrays.asList(rows));
        this.fireTableDataChanged();
    }

    public String getRow(int rowIndex) {
        return (String)this.rows.get(rowIndex);
    }

    public void addRow(String row) {
        this.rows.add(row);
        this.fireTableDataChanged();
    }

    /**
     * index may equal getRowCount to append; any larger index makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void insertRow(int index, String row) {
        this.rows.add(index, row);
        this.fireTableDataChanged();
    }

    /**
     * Returns the removed string so callers can put it back at the same index.
     */
    public String removeRow(int index) {
        Object selected = this.rows.remove(index);
        this.fireTableDataChanged();
        return (String)selected;
    }

    /**
     * Matches with String.equals, so the comparison is exact and case-sensitive.
     */
    public boolean containsRow(String target) {
        return this.rows.contains(target);
    }

    /**
     * Returns the row's new index, or the same index when the row is already first. For example,
     * [a, b, c] with moveUp(2) becomes [a, c, b] and returns 1.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex > 0) {
            int pos = rowIndex - 1;
            String row = (String)this.rows.remove(rowIndex);
            this.rows.add(pos, row);
            this.fireTableDataChanged();
            return pos;
        } else {
            return rowIndex;
        }
    }

    /**
     * Mirrors moveUp: moveDown(0) on [a, b, c] gives [b, a, c] and returns 1, while the last index
     * comes back unchanged.
     */
    public int moveDown(int rowIndex) {
        if (rowIndex < this.getRowCount() - 1) {
            int pos = rowIndex + 1;
            String row = (String)this.rows.remove(rowIndex);
            this.rows.add(pos, row);
            this.fireTableDataChanged();
            return pos;
        } else {
            return rowIndex;
        }
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Any column index other than 0 throws, which matches the single declared column.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        String row = this.getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return row;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    private static char[] xorEncode(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 6;
        }

        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(char[] buffer) {
        int n = buffer.length;

        for(int i = 0; n > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 6;
            }

            buffer[i] = (char)(buffer[i] ^ (char)key);
        }

        return (new String(buffer)).intern();
    }
}
