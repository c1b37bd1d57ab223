/*
 * Asks the user for one text value in a dialog that holds an InputPanel, and appends it as a new
 * row of the table's StringListTableModel. If the value is already in the model, a notification
 * naming it is shown and the same dialog opens again. Cancelling the dialog ends the action and
 * leaves the table unchanged. The table's model must be a StringListTableModel, because it is cast
 * on every pass.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddRowAction extends ContextAction {

    /**
     * The table whose model receives the new row. The constructor rejects null.
     */
    private final JTable table;
    /**
     * Entries 3 and 4 go to the ContextAction constructor, entry 2 is the resource key for the
     * dialog title, and entries 0 and 1 go to the duplicate notification.
     */
    private static final String[] strings = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    public AddRowAction(EventContext context, JTable table) {
        super(context, strings[3], strings[4]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // Read once per action. When it is true, the loop below makes only a single pass.
        boolean loopGuard = SettingsNavigationPane.loopGuard;

        InputPanel inputPanel = new InputPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), inputPanel, context);
        dialog.setPacked(false);
        dialog.setSize(500, 230);

        String value;
        StringListTableModel model;
        // Reopens the dialog while the entered value is already in the table.
        do {
            // runDialog returns true on cancel, so this returns before anything is added.
            if (runDialog(dialog)) {
                return;
            }
            value = inputPanel.getValue();
            // The model is fetched and cast again on each pass, after the dialog has closed.
            model = (StringListTableModel) table.getModel();
            if (!model.containsRow(value)) {
                break;
            }
            // Passes the duplicate value to show, then repeats with the same dialog and the same
            // InputPanel, so the entered text is still there.
            new Notification(context, strings[0], strings[1], 0).show(value);
        } while (!loopGuard);
        model.addRow(value);
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was cancelled.
     * The same dialog object is shown again on the next pass.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Turns the literal into a char array. A one-character literal has that character XORed with
     * 0x48 here, before decodeChars XORs index 0 again with 0x18.
     */
    private static char[] toCharBuffer(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x48;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeChars(char ac[]) {
        // Changes the array in place: each character is XORed with one of five keys chosen by its
        // index modulo 5. For example, index 7 gives 7 % 5 = 2, so it uses 0x31, and index 9 falls
        // to the default key 0x48. The result is interned.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x18;
                    break;
                case 1:
                    ac[i] ^= 0xc;
                    break;
                case 2:
                    ac[i] ^= 0x31;
                    break;
                case 3:
                    ac[i] ^= 0x59;
                    break;
                default:
                    ac[i] ^= 0x48;
                    break;
            }
        }
        return new String(ac).intern();
    }

}
