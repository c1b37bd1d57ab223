/*
 * Adds an IP access rule to a table by showing a rule dialog, checking the entered rule against
 * the table's model and appending it to that model. The four labels are decoded once, when the
 * class loads. The constructor uses two of them as the action's title and description, and the
 * duplicate notice uses the other two.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddAccessRuleAction extends ContextAction {

    private final JTable table;

    private static final String[] labels = {
                decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer(""))};

    public AddAccessRuleAction(EventContext context, JTable table) {
        // labels[1] is passed as the title and labels[0] as the description, which is the
        // title-then-description order DeleteMonitorAction also uses.
        super(context, labels[1], labels[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int loopCount = IPAccessPanel.count;
        // The cast requires the table's model to be an IPAccessRuleTableModel; any other model
        // throws ClassCastException here.
        IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();
        // One dialog instance is reused on every pass of the loop below.
        IPAccessRuleDialog dlg = new IPAccessRuleDialog(context);
        IPAccessRule rule;
        // keep asking until the user cancels or enters a rule not yet in the table
        do {
            boolean cancelled = showRuleDialog(dlg);
            if (cancelled) return;

            rule = dlg.getRule();
            // A duplicate only triggers a notification showing its address mask, and rule stays
            // set, so the loop condition decides whether the user is asked again.
            if (model.containsRule(rule))
                new Notification(context, labels[3], labels[2], 0).show(rule.getAddressMask());
            else break;
        }while(loopCount == 0);
        model.addRule(rule);
    }

    /**
     * Returns true when the user cancelled. The flag is read after dispose, so the dialog's state
     * must survive dispose for this check and for getRule.
     */
    private boolean showRuleDialog(IPAccessRuleDialog dlg) {
		dlg.setVisible(true);
		dlg.dispose();
		return dlg.isCanceled();
	}

	/**
	 * A one-character input gets an extra XOR with 0x30, the key's fifth value, before decodeChars
	 * applies the key at index 0.
	 */
	private static char[] toCharBuffer(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x30;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeChars(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x72 : i % 5 == 1 ? 0x23 : i % 5 == 2 ? 0x79 : i % 5 == 3 ? 0x12 : 0x30 ));
            }
// The array is overwritten in place, and interning makes equal decoded labels share one String.
return new String(buff).intern();
}
}
