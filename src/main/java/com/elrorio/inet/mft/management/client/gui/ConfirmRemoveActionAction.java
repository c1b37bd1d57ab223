/*
 * Removes the action in the selected table row once the user confirms. actionPerformed reads the
 * selected row, asks ActionTableModel for that row's ActionContext, and shows a Confirmation
 * dialog labelled with a short form of the action's class name. Only a positive answer leads to
 * removeAction on the same row. Titles, labels and the name-rewriting patterns come from static
 * text filled in when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConfirmRemoveActionAction extends ContextAction {
    
    private final JTable table;
    private static final String[] strings;
    private static final String confirmTitle;
    private static final String name;
    private static final String description;
    private static final String confirmMessage;
    static {
        String[] values = new String[4];
        char[] chars;
        chars = toCharBuffer("");
        confirmTitle = decodeChars(chars);
        chars = toCharBuffer("");
        name = decodeChars(chars);
        chars = toCharBuffer("");
        description = decodeChars(chars);
        chars = toCharBuffer("");
        confirmMessage = decodeChars(chars);
        chars = toCharBuffer("");
        values[0] = decodeChars(chars);
        chars = toCharBuffer("");
        values[1] = decodeChars(chars);
        chars = toCharBuffer("");
        values[2] = decodeChars(chars);
        chars = toCharBuffer("");
        values[3] = decodeChars(chars);
        strings = values;
    }

    
    /**
     * The name and description come from the static fields, so the static block must already have
     * run. A null table fails the assertion before any state is kept.
     */
    public ConfirmRemoveActionAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    
    public void actionPerformed(ActionEvent e) {
        int rowNum = table.getSelectedRow();
        if (rowNum == -1) {
            return;
        }

        // The cast requires the table's model to be an ActionTableModel, and the selected row
        // index is passed to it unchanged.
        ActionTableModel model = (ActionTableModel) table.getModel();
        if (confirm(model.getActionContext(rowNum))) {
            model.removeAction(rowNum);
        }
    }

    private boolean confirm(ActionContext action) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        return confirmation.show(getDisplayName(action));
    }

    /**
     * Example: for a class named a.b.FooAction, lastIndexOf('.') is 3, so the simple name starts
     * at index 4. With no dot, -1 + 1 gives 0 and the whole name is kept. Both replaceAll calls
     * treat their first argument as a regular expression. The second runs on the output of the
     * first, so swapping them can change the result.
     */
    private String getDisplayName(ActionContext action) {
        String className = action.getActionClass().getName();
        String simpleName = className.substring(className.lastIndexOf('.') + 1);

        return simpleName.replaceAll(strings[3], strings[2])
                .replaceAll(strings[0], strings[1]);
    }

    /**
     * A one-character template is XORed with 100, the key's last value, before decodeChars applies
     * the whole key.
     */
    private static char[] toCharBuffer(String templateName) {
        char[] charBuffer = templateName.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] = (char) (charBuffer[0] ^ 100);
        }
        return charBuffer;
    }

    // XOR-decodes the buffer with a repeating five-value key
    private static String decodeChars(char[] charBuffer) {
        for (int x = 0, y = 0, z = charBuffer.length; y < z; y++, x = x < 4 ? x + 1 : 0) {
            charBuffer[y] = (char) (charBuffer[y] ^ (x == 0 ? 72 : x == 1 ? 115 : x == 2 ? 109 : x == 3 ? 88 : 100));
        }
        return new String(charBuffer).intern();
    }
}
