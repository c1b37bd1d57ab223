/*
 * Duplicates the trigger in the selected table row. A new Trigger is built from the selected one,
 * its name is prefixed, and it is appended to the table's TriggerTableModel; with no selection
 * nothing happens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DuplicateTriggerAction extends ContextAction {
    private static final String nameKey =
            decodeChars(toCharBuffer(""));
    private static final String descriptionKey =
            decodeChars(toCharBuffer(""));
    private final JTable table;
    /**
     * Prepended to the copied trigger's name.
     */
    private static final String copyPrefix =
            decodeChars(toCharBuffer("")
    );

    public DuplicateTriggerAction(EventContext eventContext, JTable table) {
        super(eventContext, nameKey, descriptionKey);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // getSelectedRow returns -1 when no row is selected, which ends the action early.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The view row index is passed straight to the model as its row index.
        TriggerTableModel tableModel = (TriggerTableModel) table.getModel();
        Trigger selectedTrigger = tableModel.getTrigger(selectedRow);

        // Only the new Trigger is renamed: a trigger named X yields a copy named copyPrefix
        // followed by X, and the selected one keeps its name.
        Trigger newTrigger = new Trigger(selectedTrigger);
        newTrigger.setName(copyPrefix + newTrigger.getName());

        // The copy is appended through the model rather than inserted next to the selected row.
        tableModel.addTrigger(newTrigger);
    }

    /**
     * One-char inputs are XORed once; all others pass through as a plain array.
     */
    private static char[] toCharBuffer(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0xd;
        }

        return c;
    }

    /**
     * XORs every char with the key entry at its index modulo 5 and interns the resulting string.
     */
    private static String decodeChars(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 2;
                    break;
                case 1:
                    c[i] ^= 78;
                    break;
                case 2:
                    c[i] ^= 73;
                    break;
                case 3:
                    c[i] ^= 21;
                    break;
                default:
                    c[i] ^= 13;
            }
        }
        return new String(c).intern();
    }
}
