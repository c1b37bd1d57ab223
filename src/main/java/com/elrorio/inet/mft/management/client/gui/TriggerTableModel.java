/*
 * Table model over an ordered list of Trigger objects, one per row, in four columns. Rows change
 * only through setTriggers, addTrigger, removeTrigger, moveUp and moveDown, and each fires a table
 * event so the attached view redraws; moveUp and moveDown return the row's new index so the caller
 * can reselect it. Column headers are string resources looked up in the context, from keys built
 * once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a domain's triggers: name, event class, description and the
 * classes of the trigger's actions, in the order they are tried.
 */
final class TriggerTableModel extends AbstractTableModel implements RowList {
    private final EventContext context;
    private final List rows = new ArrayList();

    private static final String[] columnKeys = new String[]{
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    public TriggerTableModel(EventContext context, Trigger[] triggers) {
        Assert.notNull(context);
        this.context = context;
        // The initial rows go through setTriggers, so a null array fails the assertion there.
        setTriggers(triggers);
    }

    public Trigger[] getTriggers() {
        return (Trigger[]) rows.toArray(new Trigger[rows.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);
        rows.clear();
        // addAll copies the references, so later changes to the caller's array do not alter the
        // rows.
        rows.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    public Trigger getTrigger(int index) {
        return (Trigger) rows.get(index);
    }

    public void addTrigger(Trigger trigger) {
        Assert.notNull(trigger);
        rows.add(trigger);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeTrigger(int index) {
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    /**
     * Matches by name only; rows with a null name are skipped, so a trigger whose name is null is
     * never reported as contained.
     */
    public boolean containsTrigger(Trigger trigger) {
        for (int i = 0; i < rows.size(); i++) {
            String name = ((Trigger) rows.get(i)).getName();
            if (name != null && name.equals(trigger.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int index) {
        if (index > 0) {
            int moveToIndex = index - 1;
            // remove gives back the row and add reinserts it one place higher, e.g. index 2 moves
            // to 1 and 1 is returned; index 0 stays and is returned as is.
            rows.add(moveToIndex, rows.remove(index));
            // The whole table is announced as changed because two rows swapped places.
            fireTableDataChanged();
            return moveToIndex;
        }
        return index;
    }

    public int moveDown(int index) {
        // The last row has nowhere to go, so its index comes back unchanged; with 3 rows, index 1
        // moves to 2.
        if (index < getRowCount() - 1) {
            int moveToIndex = index + 1;
            rows.add(moveToIndex, rows.remove(index));
            fireTableDataChanged();
            return moveToIndex;
        }
        return index;
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int columnIndex) {
        return new StringResource(context, columnKeys[columnIndex]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Trigger trigger = (Trigger) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return trigger.getName();
            case 1:
                return trigger.getEventClass();
            case 2:
                return trigger.getDescription();
            case 3:
                ActionContext[] contexts = trigger.getContexts();
                // A trigger without contexts yields an empty array rather than null; otherwise the
                // array holds one action class per context, in context order.
                Class[] classes = new Class[contexts == null ? 0 : contexts.length];
                for (int i = 0; i < classes.length; i++) {
                    classes[i] = contexts[i].getActionClass();
                }
                return classes;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Flips a one-character string with a fixed key; input of any other length is returned as it
     * is.
     */
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4d);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its position modulo 5, then
     * returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x19;
                    break;
                case 1:
                    key = 0x72;
                    break;
                case 2:
                    key = 0x2e;
                    break;
                case 3:
                    key = 0x05;
                    break;
                default:
                    key = 0x4d;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
