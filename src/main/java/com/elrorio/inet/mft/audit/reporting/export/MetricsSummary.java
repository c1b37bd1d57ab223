/*
 * Read-only ReportContent over the arrays given to the constructor, which are kept without
 * copying, so every lookup reads them directly.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.Assert;

/**
 * The table of a metrics: rows of values under named columns, with a caption.
 */
public class MetricsSummary implements ReportContent {

    private final Object[][] data;
    private final String[] columnNames;
    private final String caption;

    public MetricsSummary(Object[][] data, String[] columnNames, String caption) {
        Assert.notNull(data);
        Assert.notNull(columnNames);
        this.data = data;
        this.columnNames = columnNames;
        // The caption may be null; only data and columnNames are asserted.
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * The column count comes from columnNames, not from the rows, so a shorter row makes
     * getValueAt throw ArrayIndexOutOfBoundsException.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return data.length;
    }

    public Object getValueAt(int row, int column) {
        return data[row][column];
    }
}
