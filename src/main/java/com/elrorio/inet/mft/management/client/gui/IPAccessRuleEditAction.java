/*
 * Edits the IP access rule in the selected table row through an EditAccessRuleDialog and writes
 * the result back with setRule. An edited rule is accepted when it equals the original or is not
 * already in the model; otherwise a notification shows the rule's address mask. The selected row
 * index is passed to the model as is, without any view-to-model conversion.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class IPAccessRuleEditAction extends ContextAction {

	private static final String name = decodeString(decodeChars(""));
	private static final String notificationTitle = decodeString(decodeChars(""));
	private static final String description = decodeString(decodeChars(""));
	private static final String notificationText = decodeString(decodeChars(""));

	private JTable table;

	public IPAccessRuleEditAction(EventContext context, JTable table) {
		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent event) {
		int guard = AbstractPropertyPanel.instanceCount;
		// -1 means nothing is selected, so no dialog is opened.
		int row = table.getSelectedRow();
		if (-1 == row) {
			return;
		}
		// Throws ClassCastException if the table's model is not an IpAccessRuleTableModel.
		IpAccessRuleTableModel model = (IpAccessRuleTableModel)table.getModel();
		IPAccessRule oldValue = model.getRule(row);
		// One dialog, seeded with the old rule, is used for the whole loop; when the loop repeats,
		// the same instance is shown again.
		EditAccessRuleDialog dialog = new EditAccessRuleDialog(context, oldValue);
		IPAccessRule rule;

		do {
			if (runDialog(dialog)) {
				return;
			}
			rule = dialog.getRule();
			// Leaving the rule unchanged is allowed even though the model contains it, but a
			// different rule is accepted only when it is absent, which keeps rules unique in the
			// model.
			if (oldValue.equals(rule) || !model.containsRule(rule)) {
				break;
			}

			// Tells the user which address mask clashes with an existing rule.
			new Notification(context, notificationTitle, notificationText, 0).show(rule.getAddressMask());
		} while(0 == guard);
		model.setRule(row, rule);
	}

	/**
	 * Shows and then disposes the dialog, returning true when it was cancelled.
	 */
	private boolean runDialog(EditAccessRuleDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x2b);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5;
	 * index 3, for example, takes the fourth case. The result is interned.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x32);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x14);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x55);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x57);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x2b);
			}
		}
		return new String(chars).intern();
	}
}
