/*
 * Deletes the selected row of a JTable whose model is a StringListTableModel, but only after the
 * user confirms. The row is removed first and put back at the same index if confirmation is
 * declined, so the table ends either without that row or unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteRowAction extends ContextAction {
    private final JTable table;
    private static final String[] strings = new String[]{
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    /**
     * The action's labels come from the decoded constants at indexes 3 and 2. A null table fails
     * the Assert check before the field is assigned.
     */
    public DeleteRowAction(EventContext eventContext, JTable table) {
        super(eventContext, strings[3], strings[2]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent evt) {
        int index = this.table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and then the action does nothing.
        if (index != -1) {
            StringListTableModel model = (StringListTableModel)this.table.getModel();
            String value = model.removeRow(index);
            // A false result restores the value at its old index. For example, deleting row 1 of
            // [a, b, c] and declining gives [a, b, c] again.
            if (!this.confirmDelete(value)) {
                model.insertRow(index, value);
            }

        }
    }

    private boolean confirmDelete(String value) {
        Confirmation confirmation = new Confirmation(this.context, strings[0], strings[1]);
        return confirmation.show(value);
    }

    /**
     * A one-character input is XORed with 12 here before decodeChars applies its position-0 key;
     * inputs of any other length pass through unchanged.
     */
    private static char[] toCharBuffer(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 12;
        }

        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] buffer) {
        int n = buffer.length;

        // The key for position i is picked by i % 5, so position 7 uses the case-2 key.
        for(int i = 0; n > i; ++i) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 121;
                    break;
                case 1:
                    k = 84;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 23;
                    break;
                default:
                    k = 12;
            }

            buffer[i] = (char)(buffer[i] ^ (char)k);
        }

        return (new String(buffer)).intern();
    }
}
