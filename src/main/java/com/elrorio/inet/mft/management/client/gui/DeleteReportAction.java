/*
 * Deletes the report selected in a sorted table of a domain's reports. actionPerformed maps the
 * selected view row to a model index, asks for confirmation with the report's name, then runs a
 * DeleteTask whose DeleteOperation sends a DeleteReportMsg for the domain and the report. The
 * report leaves the ReportTableModel only after the task reports success; any failure is fired as
 * an ErrorEvent instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Deletes the selected report of a domain: after a confirmation the server deletes it, then the
 * list drops it.
 */
final class DeleteReportAction extends ContextAction {

    // resource keys of the label, its mnemonic and the confirmation: hidden like those of the
    // sibling report actions
    private static final String name = "";
    private static final String description = "";
    private static final String confirmTitle = "";
    private static final String confirmMessage = "";

    private final String domainName;
    private final JTable table;
    private final ReportTableModel reportModel;

    public DeleteReportAction(EventContext context, String domainName, JTable table, ReportTableModel reportModel) {
        super(context, name, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(reportModel);
        this.reportModel = reportModel;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table's model is a TableSorter over reportModel, so the view row must be converted
        // before indexing the report list; using the row directly would pick the wrong report once
        // the table is sorted.
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        Report report = reportModel.getReport(index);
        if (!new Confirmation(context, confirmTitle, confirmMessage).show(report.getName())) {
            return;
        }
        try {
            new DeleteTask(context, domainName, report.getName()).runTask();
            // Reached only when runTask returned without throwing, so the list changes only after
            // the delete succeeded.
            reportModel.removeReport(index);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /** Deletes a report of a domain on the server. */
    private static final class DeleteOperation extends ManagementOperation {
        private final String domainName;
        private final String reportName;

        DeleteOperation(EventContext context, String domainName, String reportName) {
            super(context);
            this.domainName = domainName;
            this.reportName = reportName;
        }

        @Override
        protected void execute() throws Exception {
            // The message carries the current session together with the domain and report names.
            requestOk(DeleteReportMsg.createOutgoing(getSession(), domainName, reportName));
        }
    }

    private static final class DeleteTask extends ServiceLongTask {
        DeleteTask(EventContext context, String domainName, String reportName) {
            super(context, DeleteReportAction.name, new DeleteOperation(context, domainName, reportName));
        }

        /**
         * Starts the task, after which assertSuccess throws if the operation failed; that throw is
         * what lets the caller skip removing the row.
         */
        void runTask() throws Throwable {
            start();
            assertSuccess();
        }
    }
}
