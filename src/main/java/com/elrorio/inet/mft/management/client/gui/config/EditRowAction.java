/*
 * Lets the user replace the selected string of a StringListTableModel-backed table through an
 * InputPanel shown in a fixed-size StandardDialog. While the dialog is open the row is out of the
 * model. A duplicate entry triggers a notification and another pass of the loop. Cancelling
 * restores the old value at the original index, and an accepted value goes there instead.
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

final class EditRowAction extends ContextAction {
    private final JTable table;
    private static final String[] strings = new String[]{
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    public EditRowAction(EventContext eventContext, JTable table) {
        super(eventContext, strings[4], strings[3]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent evt) {
        boolean bool = SettingsNavigationPane.loopGuard;
        int index = this.table.getSelectedRow();
        if (index != -1) {
            StringListTableModel model = (StringListTableModel)this.table.getModel();
            // The row is removed before the duplicate check, so leaving the text unchanged is not
            // reported as a duplicate of itself.
            String value = model.removeRow(index);
            InputPanel input = new InputPanel(this.context, value);
            // setPacked(false) together with setSize keeps the dialog at 500 by 230 pixels instead
            // of its packed size.
            StandardDialog dialog = new StandardDialog(null, (new StringResource(this.context, strings[0])).toString(), input, this.context);
            dialog.setPacked(false);
            dialog.setSize(500, 230);
            String newValue;

            do {
                // showEditDialog returns true when the dialog was cancelled. In that case the
                // original value goes back and the method returns without reading the input.
                if (this.showEditDialog(dialog)) {
                    model.insertRow(index, value);
                    return;
                }

                newValue = input.getValue();
                // A value found nowhere else in the model ends the loop. A duplicate shows the
                // notification with the entered text before the loop condition is checked.
                if (!model.containsRow(newValue)) {
                    break;
                }

                Notification notification = new Notification(this.context, strings[2], strings[1], 0);
                notification.show(newValue);
            } while(!bool);

            // The accepted value takes the index the old value had, so the row keeps its position.
            model.insertRow(index, newValue);
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports isCanceled. The caller
     * passes the same dialog on each pass of its loop.
     */
    private boolean showEditDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input is XORed with 25 here before decodeChars runs; other lengths pass
     * through.
     */
    private static char[] toCharBuffer(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 25;
        }

        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] buffer) {
        int n = buffer.length;

        for(int i = 0; n > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 25;
            }

            buffer[i] = (char)(buffer[i] ^ (char)key);
        }

        return (new String(buffer)).intern();
    }
}
