/*
 * Keeps a trigger's action contexts in a list whose order is the run order, and shows each as one
 * row giving its action class. Rows can be replaced wholesale, set, appended, removed or moved one
 * step at a time. Each change fires a table event so the view follows. Unlike AccountRegistry,
 * nothing here is synchronized, so all calls are expected from one thread. The single column title
 * comes from a resource key resolved once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a trigger's actions, in the order they run: one row an
 * action context, shown by its action class.
 */
final class ActionTableModel extends AbstractTableModel implements RowList {
    private final EventContext context;
    private final List rows = new ArrayList();

    /**
     * One key, so the table has exactly one column.
     */
    private static final String[] columnKeys = new String[]{decodeChars(toCharBuffer(""))};

    public ActionTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ActionContext[] getActionContexts() {
        return (ActionContext[]) rows.toArray(new ActionContext[rows.size()]);
    }

    public void setActionContexts(ActionContext[] actionContexts) {
        Assert.notNull(actionContexts);
        rows.clear();
        // The rows keep the array's order, which is the order the actions run in.
        rows.addAll(Arrays.asList(actionContexts));
        fireTableDataChanged();
    }

    public ActionContext getActionContext(int index) {
        return (ActionContext) rows.get(index);
    }

    public void setActionContext(int index, ActionContext actionContext) {
        Assert.notNull(actionContext);
        rows.set(index, actionContext);
        fireTableRowsUpdated(index, index);
    }

    public void applySelection(ActionContext actionContext) {
        Assert.notNull(actionContext);
        rows.add(actionContext);
        // Appends at the end: with 2 rows before the call, the inserted row is index 2.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeAction(int index) {
        // A bad index throws here, before the delete event.
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    /**
     * Returns the row's new index so the caller can move the selection with it: moveUp(2) moves
     * that row to index 1 and returns 1, while moveUp(0) changes nothing and returns 0.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int moveToIndex = index - 1;
            rows.add(moveToIndex, rows.remove(index));
            // A whole-data event, since the move changes two rows.
            fireTableDataChanged();
            return moveToIndex;
        }
        return index;
    }

    /**
     * The mirror of moveUp: on the last row, for example moveDown(4) of 5 rows, it changes nothing
     * and returns 4.
     */
    public int moveDown(int index) {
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

    public Class getColumnClass(int columnIndex) {
        // Every column holds a Class object, the action class that getValueAt returns.
        return Class.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return ((ActionContext) rows.get(rowIndex)).getActionClass();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * A text of exactly one character is also XORed with 0x37 here, before decodeChars runs.
     */
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x37);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by its position modulo 5, then interns
     * the result.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x5a;
                    break;
                case 1:
                    key = 0x0e;
                    break;
                case 2:
                    key = 0x63;
                    break;
                case 3:
                    key = 0x21;
                    break;
                default:
                    key = 0x37;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
