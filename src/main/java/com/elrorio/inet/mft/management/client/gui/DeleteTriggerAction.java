/*
 * Deletes the trigger in the selected table row after a confirmation dialog that names it. The
 * table's model must be a TriggerTableModel. The trigger is looked up from it and removed only
 * when the user agrees. All texts are decoded once, when the class is initialized.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTriggerAction extends ContextAction {

    public DeleteTriggerAction(EventContext context, JTable table) {
        super(
            context,
            DeleteTriggerAction.actionName,
            DeleteTriggerAction.actionDescription
        );

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int viewRow = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (viewRow == -1)
            return;

        TriggerTableModel model = (TriggerTableModel) table.getModel();
        // The selected view row is passed to the model unchanged, so it serves as the model index.
        Trigger trigger = model.getTrigger(viewRow);

        if (confirm(trigger)) {
            // The removal happens only on a positive answer; declining leaves the model untouched.
            model.removeTrigger(viewRow);
        }
    }

    private boolean confirm(Trigger trigger) {
        return new Confirmation(
            context,
            DeleteTriggerAction.confirmTitle,
            DeleteTriggerAction.confirmMessage
        ).show(trigger.getName());

    }

    /**
     * Static field initializers and the static block run in textual order when the class is
     * initialized, so every text is ready before the constructor uses it.
     */
    private static final String actionName;
    private static final String actionDescription = DeleteTriggerAction.decodeChars(DeleteTriggerAction.toCharBuffer(""));
    private static final String confirmTitle = DeleteTriggerAction.decodeChars(DeleteTriggerAction.toCharBuffer(""));
    private static final String confirmMessage;
    private final JTable table;

    static {
        actionName = DeleteTriggerAction.decodeChars(DeleteTriggerAction.toCharBuffer(""));
        confirmMessage = DeleteTriggerAction.decodeChars(DeleteTriggerAction.toCharBuffer(""));
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input is XORed here, with 30.
            chars[0] ^= 30;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Five-position repeating key: index 3 uses 127 and index 4 uses 30.
            chars[i] ^= (i % 5 == 0) ? 10 : (i % 5 == 1) ? 73 : (i % 5 == 2) ? 38 : (i % 5 == 3) ? 127 : 30;
        }

        return new String(chars).intern();
    }

}
