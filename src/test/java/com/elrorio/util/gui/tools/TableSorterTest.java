/*
 * Drives TableSorter, a table model that wraps another model, shows its rows in sorted order and
 * maps view rows back to model rows. Sorting is started either by clicks on the table header it
 * listens to or by calling sortByColumn directly. The tests check the sort order, how null values
 * sort, the view-to-model mapping, and that rows added to or edited in the wrapped model land in
 * their sorted place.
 */
package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    /**
     * The rows are out of order in both columns and one size is null, so any sort has to move rows
     * and place the null.
     */
    private static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] {
            {"carol", Integer.valueOf(10)},
            {"Alice", Integer.valueOf(9)},
            {"bob", null},
        }, new Object[] {"name", "size"});
    }

    private static Object[] column(JTable table, int column) {
        Object[] values = new Object[table.getRowCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = table.getValueAt(i, column);
        }
        return values;
    }

    /**
     * Builds a single left-button click at x, 5 pixels down inside the header; the header works
     * out the column from x.
     */
    private static void clickHeader(JTable table, int x) {
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
            0L, 0, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void headerClicksSortTheTableAscendingThenDescending() {
        JTable table = new JTable();
        DefaultTableModel model = model();
        table.setModel(new TableSorter(model, table.getTableHeader()));
        TableSorter sorter = (TableSorter) table.getModel();
        // Before any click the rows stay in model order.
        assertEquals("carol", table.getValueAt(0, 0));

        // One pixel past the first column's width would already be in the second column; adding 5
        // lands safely inside it.
        int sizeColumnX = table.getColumnModel().getColumn(0).getWidth() + 5;
        clickHeader(table, sizeColumnX);
        // Ascending puts the null size first, then 9, then 10, so view row 0 is model row 2 and
        // view row 2 is model row 0.
        assertEquals(java.util.Arrays.asList(null, 9, 10), java.util.Arrays.asList(column(table, 1)));
        assertEquals(2, sorter.modelIndex(0));
        assertEquals(0, sorter.modelIndex(2));

        // A second click on the same column reverses the order, which puts the null last.
        clickHeader(table, sizeColumnX);
        assertEquals(java.util.Arrays.asList(10, 9, null), java.util.Arrays.asList(column(table, 1)));

        // Clicking the name column starts a new ascending sort, and the row from model index 1
        // comes first.
        clickHeader(table, 5);
        assertEquals(java.util.Arrays.asList("Alice", "bob", "carol"), java.util.Arrays.asList(column(table, 0)));
        assertEquals(1, sorter.modelIndex(0));
    }

    @Test
    void rowsAddedToTheModelAreSortedIn() {
        DefaultTableModel model = model();
        // With a null header no clicks are involved; sorting happens only through sortByColumn.
        TableSorter sorter = new TableSorter(model, null);
        sorter.sortByColumn(1);
        // The new row has size 1, so without another sort call it is placed after the null size
        // and before 9, at view row 1, while it sits at model row 3.
        model.addRow(new Object[] {"dave", Integer.valueOf(1)});
        assertEquals("dave", sorter.getValueAt(1, 0));
        assertEquals(3, sorter.modelIndex(1));

        // Writing through view row 1 changes model row 3; since 99 is now the largest size, the
        // row moves to view row 3.
        sorter.setValueAt(Integer.valueOf(99), 1, 1);
        assertEquals(Integer.valueOf(99), model.getValueAt(3, 1));
        assertEquals("dave", sorter.getValueAt(3, 0));
    }
}
