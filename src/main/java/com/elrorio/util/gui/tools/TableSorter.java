package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by a column: a click on a column's header sorts by it
 * ascending, a second click descending. Values of one comparable class compare naturally, others by
 * their text.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;

    private Integer[] viewToModel = new Integer[0];

    private int sortColumn = -1;

    private boolean ascending = true;

    public TableSorter(TableModel model, JTableHeader header) {
        Assert.notNull(model);
        this.model = model;
        this.model.addTableModelListener(this);
        reindex();
        if (header != null) {
            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    JTableHeader source = (JTableHeader) event.getSource();
                    int viewColumn = source.getColumnModel().getColumnIndexAtX(event.getX());
                    if (viewColumn >= 0) {
                        sortByColumn(source.getTable().convertColumnIndexToModel(viewColumn));
                    }
                }
            });
        }
    }

    /**
     * The index in the model of the row shown at the index given.
     */
    public int modelIndex(int viewIndex) {
        return viewToModel[viewIndex].intValue();
    }

    /**
     * Sorts by the column: ascending, or descending when it is sorted by it ascending already.
     */
    public void sortByColumn(int column) {
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        reindex();
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent event) {
        reindex();
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return viewToModel.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }

    private void reindex() {
        Integer[] rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.valueOf(i);
        }
        if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
            Arrays.sort(rows, new Comparator<Integer>() {
                public int compare(Integer first, Integer second) {
                    int result = compareValues(
                        model.getValueAt(first.intValue(), sortColumn),
                        model.getValueAt(second.intValue(), sortColumn));
                    return ascending ? result : -result;
                }
            });
        }
        viewToModel = rows;
    }

    private static int compareValues(Object first, Object second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        if (first instanceof Comparable && first.getClass() == second.getClass()) {
            return ((Comparable) first).compareTo(second);
        }
        return first.toString().compareToIgnoreCase(second.toString());
    }
}
