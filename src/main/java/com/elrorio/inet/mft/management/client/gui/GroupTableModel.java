/*
 * Table model of an ordered list of Group objects with a single column showing each group's name.
 * Callers can replace the whole list, add, replace, remove or look up groups, and move one group
 * up or down; moveUp and moveDown return the group's new index, which a caller can use to keep it
 * selected. Every change calls fireTableDataChanged, so the whole table is refreshed rather than
 * single rows. The column header is resolved from a resource key through the shared event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {
    private final EventContext context;
    private final List rows;
    /**
     * One key means one column; getColumnCount returns this array's length, so header and column
     * count stay in step.
     */
    private static final String[] columnKeys = new String[]{decodeChars(toCharBuffer(""))};

    public GroupTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.rows = new ArrayList();
    }

    public Group[] getGroups() {
        // Each call builds a new array, so changing the returned array does not change the model.
        return (Group[])((Group[])this.rows.toArray(new Group[this.rows.size()]));
    }

    public void setGroups(Group[] groups) {
        this.rows.clear();
        // Replaces the list with the array's contents in their order; duplicates are kept as
        // given.
        this.rows.addAll(Arrays.asList(groups));
        this.fireTableDataChanged();
    }

    public Group getGroup(int index) {
        // An index outside 0 to getRowCount() - 1 makes the list throw IndexOutOfBoundsException.
        return (Group)this.rows.get(index);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        // Duplicates are not rejected here; containsGroup lets a caller check first.
        this.rows.add(group);
        this.fireTableDataChanged();
    }

    public void setGroup(int index, Group group) {
        Assert.notNull(group);
        this.rows.set(index, group);
        this.fireTableDataChanged();
    }

    public void removeGroup(int index) {
        this.rows.remove(index);
        this.fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        // Membership is decided by Group.equals.
        return this.rows.contains(group);
    }

    /**
     * With rows [a, b, c] and index 2, c is removed and reinserted at 1, giving [a, c, b] and
     * returning 1. Index 0 is returned unchanged and no event fires.
     */
    public int moveUp(int index) {
        if(index > 0) {
            int moveToIndex = index - 1;
            this.rows.add(moveToIndex, this.rows.remove(index));
            this.fireTableDataChanged();
            return moveToIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        // With rows [a, b, c] and index 1, b is removed and reinserted at 2, giving [a, c, b] and
        // returning 2. The last index is returned unchanged and no event fires.
        if(index < this.getRowCount() - 1) {
            int moveToIndex = index + 1;
            this.rows.add(moveToIndex, this.rows.remove(index));
            this.fireTableDataChanged();
            return moveToIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Group group = (Group)this.rows.get(rowIndex);
        // Only column 0 exists; any other index throws.
        switch(columnIndex) {
        case 0:
            return group.getName();
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        // The resource is looked up again on every call rather than cached.
        return (new StringResource(this.context, columnKeys[columnIndex])).toString();
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 113);
        }

        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by index % 5, so positions 0 and 5 share a
     * key. The array passed in is overwritten and the result is interned.
     */
    private static String decodeChars(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            byte key;
            switch(index % 5) {
            case 0:
                key = 106;
                break;
            case 1:
                key = 86;
                break;
            case 2:
                key = 59;
                break;
            case 3:
                key = 33;
                break;
            default:
                key = 113;
            }

            current = (char)(current ^ key);
            target[position] = current;
        }

        return (new String(buffer)).intern();
    }
}
