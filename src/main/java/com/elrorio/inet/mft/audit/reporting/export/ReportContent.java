package com.elrorio.inet.mft.audit.reporting.export;

/**
 * The table of a report's section.
 */
public interface ReportContent {

    String getCaption();

    int getColumnCount();

    String getColumnName(int column);

    int getRowCount();

    /**
     * Rows and columns count from 0, below getRowCount and getColumnCount.
     */
    Object getValueAt(int row, int column);
}
