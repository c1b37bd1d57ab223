/*
 * Adds an IP access rule to a table's rule model after the user fills in an EditAccessRuleDialog.
 * The dialog is shown in a loop until it is cancelled or a rule is added. A rule the model already
 * holds triggers an error notification, and IpAccessRulesPanel.mode decides whether the user must
 * edit again or the duplicate is added anyway.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction
{
    private final JTable table;

    public AddIpRuleAction(EventContext context, JTable table)
    {
        super(context, labels[1], labels[0]);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent event)
    {
        int mode = IpAccessRulesPanel.mode;

        // The table's model must be an IpAccessRuleTableModel, or this cast throws
        // ClassCastException.
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();

        EditAccessRuleDialog dialog = new EditAccessRuleDialog(context);

        // The loop ends on cancel, leaving the model unchanged, or after exactly one addRule call.
        while (!showDialog(dialog))
        {
            IPAccessRule rule = dialog.getRule();

            if (model.containsRule(rule))
            {
                // The rejected rule's address mask is the message argument.
                new Notification(context, labels[3], labels[2], JOptionPane.ERROR_MESSAGE).show(rule.getAddressMask());

                // Mode 0 shows the dialog again; any other value falls through and adds the
                // duplicate.
                if (mode == 0)
                {
                    continue;
                }
            }

            model.addRule(rule);

            break;
        }
    }

    private boolean showDialog(EditAccessRuleDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();

        // True means cancelled, which stops the caller's loop.
        return dialog.isCanceled();
    }

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 0x2d;
        }
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            char k;
            switch (i % 5)
            {
            case 0:
                k = 0x7a;
                break;
            case 1:
                k = 0x16;
                break;
            case 2:
                k = 0x64;
                break;
            case 3:
                k = 0x10;
                break;
            default:
                k = 0x2d;
                break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private static final String labels[] = {
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer(""))
    };
}
