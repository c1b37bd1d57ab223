/*
 * Edits the selected trigger in a table. It copies the model's triggers into a list, takes out the
 * selected one and runs a wizard on it. Unless the wizard is cancelled, it puts the built trigger
 * back at the same index and hands the model a new array. On cancel the model is left unchanged,
 * since only the local copy was altered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class TriggerEditAction extends ContextAction {

    private final JTable table;

    public TriggerEditAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // getSelectedRow returns -1 when no row is selected, and then the action does nothing.
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) return;

        TriggerTableModel tableModel = (TriggerTableModel) table.getModel();
        // The copy into an ArrayList is needed because Arrays.asList gives a fixed-size list whose
        // remove would throw.
        List triggers = new ArrayList(Arrays.asList(tableModel.getTriggers()));
        Trigger trigger = (Trigger) triggers.remove(rowIndex);
        TriggerWizard wizard = new TriggerWizard(context, trigger);
        // runWizard returns true on cancel, which ends the action before the model is touched.
        if (runWizard(wizard)) return;

        // Inserting at rowIndex keeps the original order: with three triggers and row 1 edited,
        // removal leaves two and add(1, …) puts the new one back in the middle.
        triggers.add(rowIndex, wizard.buildTrigger());
        // Passing a typed array makes toArray return Trigger[], so the cast succeeds where the
        // no-argument form would return Object[].
        Trigger[] array = (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
        tableModel.setTriggers(array);
    }

    private boolean runWizard(TriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private static final String nameKey = decodeString(toChars(""));
    private static final String descriptionKey = decodeString(toChars(""));

    /**
     * Only a one-character input is changed, by XOR with 1.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 1);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 0 gives key
     * 55.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 55;
                    break;
                }
                case 1: {
                    k = 10;
                    break;
                }
                case 2: {
                    k = 39;
                    break;
                }
                case 3: {
                    k = 19;
                    break;
                }
                default: {
                    k = 1;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
