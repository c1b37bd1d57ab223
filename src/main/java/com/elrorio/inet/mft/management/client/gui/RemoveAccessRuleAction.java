/*
 * Removes the selected IP access rule from a table after confirmation. It copies the model's rules
 * into a list and takes out the selected one. It then asks the user, showing that rule's address
 * mask. On confirmation it writes the shortened array back with setRules. Cancelling discards the
 * copy, so the model is left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveAccessRuleAction extends ContextAction {

    private static final String title =
    decodeChars(toCharBuffer(""));

    private static final String description =
    decodeChars(toCharBuffer(""));

    private static final String confirmTitle =
    decodeChars(toCharBuffer(""));

    private static final String confirmMessage =
    decodeChars(toCharBuffer(""));

    private JTable table;

    public RemoveAccessRuleAction(EventContext context, JTable table) {
        super(context, title, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int index = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (index == -1) return;

        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        // Arrays.asList returns a fixed-size list whose remove throws, so it is wrapped in an
        // ArrayList to allow remove(index).
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        // The selected row is used directly as the list index, so for example row 2 removes the
        // third rule returned by getRules.
        IPAccessRule toRemove = (IPAccessRule) rules.remove(index);

        if (!confirmRemove(toRemove)) return;
        // Copying into a sized array hands setRules an IPAccessRule[]; the no-argument toArray
        // would return Object[].
        IPAccessRule[] rulesArray = new IPAccessRule[rules.size()];
        rules.toArray(rulesArray);
        model.setRules(rulesArray);
    }

	private boolean confirmRemove(IPAccessRule item) {
        Confirmation confirm = new Confirmation(context, confirmTitle, confirmMessage);
        return confirm.show(item.getAddressMask());
    }

	/**
	 * A one-character input gets an extra XOR with 0x2f, the key's fifth value.
	 */
	private static char[] toCharBuffer(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x2f;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeChars(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x2d : i % 5 == 1 ? 0x26 : i % 5 == 2 ? 0x62 : i % 5 == 3 ? 0x60 : 0x2f ));
            }
return new String(buff).intern();
}
}
