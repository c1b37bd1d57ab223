/*
 * Edits the service descriptor in the selected table row through a ServiceEditDialog and stores
 * the result with replaceDescriptor. A descriptor is accepted when it equals the original or is
 * not already in the model; otherwise a notification is shown with the clashing descriptor. The
 * selected row is used directly as the model index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ServiceEditAction extends ContextAction {

	private static final String name = decodeString(decodeChars(""));
	private static final String notificationTitle = decodeString(decodeChars(""));
	private static final String description = decodeString(decodeChars(""));
	private static final String notificationText = decodeString(decodeChars(""));

	private final JTable table;

	public ServiceEditAction(EventContext context, JTable table) {
		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent event) {
		int guard = ServiceLoopGuard.value;
		int row = table.getSelectedRow();
		// No selection (-1) ends the action without opening a dialog.
		if (row == -1) {
			return;
		}
		// Throws ClassCastException if the table's model is not a ServiceDescriptorTableModel.
		ServiceDescriptorTableModel model = (ServiceDescriptorTableModel) table.getModel();
		
		ServiceDescriptor oldDescriptor = model.getDescriptor(row);
		// A single dialog, seeded with the old descriptor, is reused if the loop shows it again.
		ServiceEditDialog dialog = new ServiceEditDialog(context, oldDescriptor);
		ServiceDescriptor descriptor;
		
		do {
			if (runDialog(dialog)) {
				return;
			}
			descriptor = dialog.getServiceDescriptor();
			// An unchanged descriptor passes even though the model already holds it; a changed one
			// passes only if no equal descriptor exists, which keeps descriptors unique.
			if (oldDescriptor.equals(descriptor) || !model.containsDescriptor(descriptor)) {
				break;
			}
			showNotification(descriptor);
		} while(0 == guard);
		model.replaceDescriptor(row, descriptor);
	}

	/**
	 * Shows and then disposes the dialog, returning true when the user cancelled it.
	 */
	private boolean runDialog(ServiceEditDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * The notification receives the whole descriptor as its argument.
	 */
	private void showNotification(ServiceDescriptor descriptor) {
		new Notification(context, notificationTitle, notificationText).show(descriptor);
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x6a);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5;
	 * index 9, for example, gives 4 and takes the default case. The result is interned.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x23);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x5c);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x43);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x79);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x6a);
			}
		}
		return new String(chars).intern();
	}
}
