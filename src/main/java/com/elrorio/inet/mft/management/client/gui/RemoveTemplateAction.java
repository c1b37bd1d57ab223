/*
 * Deletes the selected account template of a domain. The selected table row is mapped to its model
 * index, and the user is asked to confirm, with the template's name in the message. The deletion
 * is then run as a task whose operation sends a DeleteAccountTemplateMsg with the domain and
 * template names. Only if that succeeds is the row removed from the model and an
 * AccountTemplatesEvent fired with the remaining templates. Any failure is reported through an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Deletes the selected account template of a domain ({@link ObjectTablePanel}'s delete button): once
 * confirmed, the server deletes it ({@link DeleteAccountTemplateMsg}) and it leaves the table.
 */
final class RemoveTemplateAction extends ContextAction {

    /** The action's name, description, confirmation and task keys are unknown (empty). */
    private static final String nameKey = "";
    private static final String descriptionKey = "";
    private static final String confirmTitleKey = "";
    private static final String confirmMessageKey = "";
    private static final String taskKey = "";

    private final String domainName;
    private final JTable table;
    private final AccountTemplateModel templateModel;

    RemoveTemplateAction(EventContext context, String domainName, JTable table, AccountTemplateModel templateModel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templateModel);
        this.templateModel = templateModel;
    }

    public void actionPerformed(ActionEvent event) {
        // With no row selected, getSelectedRow returns -1 and nothing happens.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // When the table is sorted, view and model rows differ: for example, view row 0 may be
        // model row 3. The model must be a TableSorter for this cast to work.
        int modelRow = ((TableSorter) table.getModel()).modelIndex(row);
        AccountTemplate template = templateModel.getTemplate(modelRow);
        // If the user declines, the method returns before any request is sent.
        if (!new Confirmation(context, confirmTitleKey, confirmMessageKey).show(template.getName())) {
            return;
        }
        try {
            // If the task throws, the two lines after it are skipped and the error is shown, so
            // the template stays in the table.
            new TaskPerformer(new StringResource(context, taskKey).toString(), true,
                    new AbstractTask[]{new DeleteTemplateOperation(context, domainName, template.getName())}).start();
            // The row is removed only after the server has deleted the template, using the same
            // model index the template was read from.
            templateModel.removeTemplate(modelRow);
            // The event carries the list left after the removal, so listeners get the domain's
            // updated templates.
            new AccountTemplatesEvent(context, domainName, templateModel.getTemplates()).fire();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /** Has the server delete a template of a domain. */
    private static final class DeleteTemplateOperation extends ManagementOperation {

        private final String domainName;
        private final String templateName;

        DeleteTemplateOperation(EventContext context, String domainName, String templateName) {
            super(context);
            this.domainName = domainName;
            this.templateName = templateName;
        }

        @Override
        protected void execute() throws Exception {
            // requestOk sends the message over the current session. The template is identified
            // only by the domain name and the template name.
            requestOk(DeleteAccountTemplateMsg.createOutgoing(getSession(), domainName, templateName));
        }
    }
}
