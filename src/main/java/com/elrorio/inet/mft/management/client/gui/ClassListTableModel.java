/*
 * Swing table model holding an ordered list of classes, one row per class, plus a description for
 * each class captured once when it is added. setClasses, addClass and removeClass keep the list
 * and the description map in step. moveUp and moveDown reorder only the list, because descriptions
 * are keyed by class rather than by row. Each mutator fires a full table-data-changed event.
 * Column titles are resolved from resource keys once, in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class ClassListTableModel extends AbstractTableModel implements RowList {

    private static final int CLASS_COLUMN = 0;
    private static final String EMPTY = "";
    /**
     * Resource keys for the column titles; getColumnCount follows this array's length, while
     * getValueAt serves only column 0 (the class) and column 1 (the description).
     */
    private static final String[] columnKeys = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };


    private final String[] columnNames;

    /**
     * Row order lives here; addClass does not check for duplicates, so a caller that wants unique
     * rows must test containsClass first.
     */
    private final List classes;

    private final Map descriptions;

    public ClassListTableModel(EventContext ctx, Class[] classes) {
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(ctx, columnKeys[i]).toString();
        }
        // Both collections must exist before setClasses runs, since it clears and then fills them.
        this.classes = new ArrayList();
        descriptions = new HashMap();
        setClasses(classes);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Replaces the whole content: addClass fires once per class, then one more event fires at the
     * end, so an empty array still notifies listeners that the table is empty.
     */
    public void setClasses(Class[] classes) {
        this.classes.clear();
        descriptions.clear();
        for (int i = 0; i < classes.length; i++) addClass(classes[i]);
        fireTableDataChanged();
    }

    public void addClass(Class cls) {
        // Null is rejected before anything is stored, so neither the list nor the map ever holds a
        // null class.
        Assert.notNull(cls);
        classes.add(cls);
        descriptions.put(cls, lookupDescription(cls));
        fireTableDataChanged();
    }

    public void removeClass(int rowIdx) {
        // An out-of-range rowIdx throws IndexOutOfBoundsException from the list before the map is
        // touched.
        Class cls = (Class) classes.remove(rowIdx);
        descriptions.remove(cls);
        fireTableDataChanged();
    }

    public Class getClassAt(int rowIdx) {
        return (Class) classes.get(rowIdx);
    }

    public boolean containsClass(Class cls) {
        return classes.contains(cls);
    }

    /**
     * Moves the row one place up and returns its new index so a caller can re-select it; e.g. idx
     * 3 returns 2, while idx 0 returns 0 with no change and no event.
     */
    public int moveUp(int idx) {
        if (idx > 0) {
            int newIdx = idx - 1;
            classes.add(newIdx, classes.remove(idx));
            fireTableDataChanged();
            return newIdx;
        }
        return idx;
    }

    public int moveDown(int idx) {
        // The last row cannot move down: with 5 rows, idx 4 returns 4 unchanged, while idx 2 moves
        // to 3 and returns 3.
        if (idx < getRowCount() - 1) {
            int newIdx = idx + 1;
            classes.add(newIdx, classes.remove(idx));
            fireTableDataChanged();
            return newIdx;
        }
        return idx;

    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Column 0 reports Class so a JTable can choose a renderer for that type; every other column
     * reports Object.
     */
    public Class getColumnClass(int columnIdx) {
        switch (columnIdx) {
            case CLASS_COLUMN:
                return Class.class;
            default:
                return Object.class;
        }
    }

    public int getRowCount() {
        return classes.size();
    }

    public String getColumnName(int columnIdx) {
        return columnNames[columnIdx];
    }

    public Object getValueAt(int rowIdx, int columnIdx) {
        Class cls = getClassAt(rowIdx);
        switch (columnIdx) {
            case CLASS_COLUMN:
                return cls;
            case 1:
                return descriptions.get(cls);
            default:
                // Any column after the description column throws.
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Instantiates the class through its no-arg constructor and asks the resulting AbstractAction
     * for its description; any Exception, such as a failed cast or an inaccessible constructor,
     * yields the empty string instead.
     */
    private String lookupDescription(Class cls) {
        try {
            return ((AbstractAction) cls.newInstance()).getDescription();
        }
        catch (Exception e) {
            return EMPTY;
        }
    }
    
    /**
     * Only a one-character array has its char XORed with a fixed key; empty or longer arrays are
     * returned unchanged.
     */
    private static char[] toXorChars(String msg) {
        char[] chars = msg.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 89;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // XORs each char in place with one of five keys chosen by position modulo 5, then interns
        // the result so equal values share one String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            char a;
            switch (i % 5) 
            { 
                case 0: a = 7; break; 
                case 1: a = (char)91; break; 
                case 2: a = (char)91; break; 
                case 3: a = (char)73; break; 
                default: a = (char)89; break; 
            }
            chars[i] ^= a;
        }
        return new String(chars).intern();
    }
    
    
}
