/*
 * Swing table model over a mutable list of Report objects. It has four columns: name, formatted
 * date, description and a completeness text. Column headers are resolved once through
 * StringResource when the model is built. Every method that changes the list then fires a full
 * table-data-changed event, so views redraw all rows. The row-move methods return the row's new
 * index so the caller can select it again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ReportTableModel extends AbstractTableModel implements RowList {

    /**
     * Four keys here fix the column count at 4, which matches cases 0 to 3 in getValueAt.
     */
    private static final String[] columnKeys = {encode(prepare("")), encode(prepare("")), encode(prepare("")), encode(prepare(""))};
    private static final String dateFormat = encode(prepare(""));

    /**
     * Sized from columnKeys so headers and keys stay aligned by index.
     */
    private final String[] columnNames = new String[columnKeys.length];
    private final List reports;

    private static final String notAvailable = encode(prepare(""));

    public ReportTableModel(EventContext context) {
        // Headers are looked up once here and are not refreshed later.
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        reports = new ArrayList();
    }

    public Report[] getReports() {
        // Returns a new array, so changing it does not change the model.
        return (Report[]) reports.toArray(new Report[reports.size()]);
    }

    /**
     * Replaces the whole list and does not keep the array passed in.
     */
    public void setReports(Report[] reports) {
        this.reports.clear();
        this.reports.addAll(Arrays.asList(reports));
        fireTableDataChanged();
    }

    public Report getReport(int index) {
        // An index out of range throws IndexOutOfBoundsException from the list.
        return (Report)reports.get(index);
    }

    public void addReport(Report report) {
        Assert.notNull(report);
        reports.add(report);
        fireTableDataChanged();
    }

    public void setReport(int index, Report report) {
        Assert.notNull(report);
        reports.set(index, report);
        fireTableDataChanged();
    }

    public void removeReport(int index) {
        reports.remove(index);
        fireTableDataChanged();
    }

    public boolean containsReport(Report report) {
        // Uses Report.equals to decide whether the report is already present.
        return reports.contains(report);
    }

    /**
     * Example: row 2 is removed and reinserted at index 1, and 1 is returned; row 0 returns 0 and
     * fires no event.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex > 0) {
            reports.add((rowIndex - 1), reports.remove(rowIndex));
            fireTableDataChanged();
            return (rowIndex - 1);
        }
        return rowIndex;
    }

    public int moveDown(int rowIndex) {
        // The last row cannot move down. With 3 rows, row 2 returns 2 unchanged and fires no
        // event.
        if (rowIndex < getRowCount() - 1) {
            reports.add((rowIndex + 1), reports.remove(rowIndex));
            fireTableDataChanged();
            return (rowIndex + 1);
        }
        return rowIndex;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return reports.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is not checked here, so a bad index throws from the list.
        Report report = (Report)reports.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return report.getName();
            case 1:
                // A new formatter is built for each cell, so no formatter state is shared between
                // calls.
                return new SimpleDateFormat(dateFormat).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                return getCompletenessText(report);
            default:
                // Any column other than 0 to 3 throws.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int index) {
        return columnNames[index];
    }

    private String getCompletenessText(Report report) {
        // A non-empty error message shows the not-available text. Otherwise the percentage is
        // turned into a string, so 75 becomes "75". The error message must not be null.
        return (report.getErrorMessage().length() > 0) ? notAvailable : (report.getCompletenessPercents() + "");
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed before encode runs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
