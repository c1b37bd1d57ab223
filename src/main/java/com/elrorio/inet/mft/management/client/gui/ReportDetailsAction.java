/*
 * Shows the details of the report in the selected table row. The view row is mapped through the
 * TableSorter to a model index, and the Report is fetched from the store. An incomplete report
 * only produces a notice. A complete one is loaded by a ReportLoadTask that runs synchronously,
 * and its HelpDialog is shown. The task's output directory is then emptied and the image data for
 * its output files is flushed. Any Throwable during loading, display or cleanup is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTable;

final class ReportDetailsAction extends ContextAction {

    private static final String actionName = decodeChars(toCharBuffer(""));
    private static final String actionDescription = decodeChars(toCharBuffer(""));
    private static final String emptyReportMessage = decodeChars(toCharBuffer(""));
    private static final String incompleteMessage = decodeChars(toCharBuffer(""));
    protected static final String incompleteTitle = decodeChars(toCharBuffer(""));
    protected static final String defaultTitle = decodeChars(toCharBuffer(""));

    private final JTable table;
    private final ReportTableModel reportStore;

    public ReportDetailsAction(EventContext context, JTable table, ReportTableModel reportStore) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(reportStore);
        this.reportStore = reportStore;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 means no row is selected.
        if (row == -1) return;

        // This cast and the getReport call sit outside the try, so failures here are not turned
        // into an ErrorEvent. The cast needs the table model to be a TableSorter.
        int index = ((TableSorter)table.getModel()).modelIndex(row);
        Report report = reportStore.getReport(index);
        // Only exactly 100 goes on to load; a report at 99 percent gets the incomplete notice.
        if (report.getCompletenessPercents() != 100) {
            showIncompleteNotice();
        } else {
            try {
                // runAndWait returns the task only after it has run, so the view and the output
                // paths are ready below.
                ReportLoadTask task = new ReportLoadTask(context, report).runAndWait();
                HelpDialog reportDialog = task.getReportView();
                reportDialog.setVisible(true);
                // The dialog is disposed as soon as setVisible returns.
                reportDialog.dispose();

                // Cleanup happens only after the dialog has closed. If anything above throws, the
                // catch is reached and this cleanup is skipped.
                deleteContents(task.getOutputDir());
                flushImages(task.getOutputFiles());

            } catch (Throwable t) {
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    private void showIncompleteNotice() {
        new Notification(context, incompleteTitle, incompleteMessage).show();
    }

    private void deleteContents(File dir) {
        int n = DomainReportsItem.counter2;
        File[] files = dir.listFiles();
        int i = 0;
        while (i < files.length) {
            FileTools.delete(files[i], true);
            ++i;
            if (n == 0) continue;
            break;
        }
    }

    private void flushImages(File[] files) {
        int n = DomainReportsItem.counter2;
        // A null file list means there is nothing to flush.
        if (files == null) return;
        for (int i = 0; i < files.length; ++i) {
            try {
                // Flushing drops image data the Toolkit may hold for each output file URL. An
                // exception on one file is swallowed so it does not stop the method.
                Image image = Toolkit.getDefaultToolkit().getImage(files[i].toURL());
                image.flush();
            } catch (Exception e) {
            }
            if (n != 0) break;
        }
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 68; other lengths come back
        // unchanged.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 68);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeChars(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            // Five keys cycle by position modulo 5: index 0 uses 87, index 4 uses 68, and index 5
            // starts again at 87.
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
