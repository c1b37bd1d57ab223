/*
 * Edits the directory monitor selected in a table. It first checks that the client options allow
 * the monitor service action class, then maps the selected view row to a model row and shows a
 * DirectoryMonitorPanel in a StandardDialog. The panel's new monitor is sent to the server through
 * a DirectoryMonitorTask, and the table model row is replaced only after that call returns.
 * Failures while loading options or running the task are fired as an ErrorEvent instead of being
 * thrown to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DirectoryMonitorEditAction extends ContextAction {

	/**
	 * Display strings built once at class load by decodeString(decodeChars(...)); name and
	 * description go to the ContextAction constructor, the others to the notification and the
	 * dialog.
	 */
	private static final String name = decodeString(decodeChars(""));
	private static final String notificationTitle = decodeString(decodeChars(""));
	private static final String description = decodeString(decodeChars(""));
	private static final String failureMessage = decodeString(decodeChars(""));
	private static final String dialogTitle = decodeString(decodeChars(""));

	private final JTable table;
	private final DirectoryMonitorTableModel monitorModel;
	/**
	 * Service the monitor belongs to; it is passed both to the edit panel and to the task that
	 * stores the change.
	 */
	private final String serviceName;

	public DirectoryMonitorEditAction(
	    EventContext context,
	    String serviceName,
	    JTable table,
	    DirectoryMonitorTableModel monitorModel) {

		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
		Assert.notNull(monitorModel);
		this.monitorModel = monitorModel;
		Assert.notNull(serviceName);
		this.serviceName = serviceName;
	}

	public void actionPerformed(ActionEvent evt) {
		if (!verifyService()) {
			return;
		}

		int row = table.getSelectedRow();
		// -1 means no row is selected, and the action then does nothing.
		if (row == -1) {
			return;
		}

		// Converts the view row to a model row, so a sorted table edits the monitor the user
		// actually picked; the cast throws ClassCastException if the table's model is not a
		// TableSorter.
		row = ((TableSorter)table.getModel()).modelIndex(row);
		DirectoryMonitor monitor = monitorModel.getMonitor(row);

		DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, serviceName, monitor);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);

		// A cancelled dialog leaves both the server and the table unchanged.
		if (runDialog(dialog)) {
			return;
		}

		DirectoryMonitor edited = panel.createMonitor();

		try {
			// The server update runs before the row is replaced, so a failed save keeps the old
			// monitor in the table.
			new DirectoryMonitorTask(context, serviceName, edited).runAndWait();

			monitorModel.setMonitor(row, edited);
		} catch (Throwable t) {
			new ErrorEvent(context, t, true).fire();
		}
	}

	/**
	 * Shows and then disposes the dialog, returning true when the user cancelled it; callers treat
	 * true as a signal to stop.
	 */
	private boolean runDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * Returns true only when the loaded ClientOptions allow DirectoryMonitorServiceDescriptor as
	 * an action class. Otherwise it shows a notification with the license type and returns false.
	 * A failure while loading the options fires an ErrorEvent and also returns false, so the
	 * action stops either way.
	 */
	private boolean verifyService() {
		try {
			ClientOptions options = ClientOptions.load(context);
			if (options.hasActionClass(DirectoryMonitorServiceDescriptor.class)) {
				return true;
			} else {
				showNotification(options.getLicense().getType());
				return false;
			}
		} catch (Throwable t) {
			new ErrorEvent(context, t, true).fire();
			return false;
		}
	}

	private void showNotification(String licenseType) {
		new Notification(context, notificationTitle, failureMessage).show(licenseType);
	}

	/**
	 * A one-character input has its single char XORed with a fixed constant; input of any other
	 * length is returned as its char array unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x7f);
		return cs;
	}

	/**
	 * XORs each char in place, from the last index down to the first, with one of five constants
	 * chosen by index modulo 5; for example, index 7 gives 7 % 5 = 2 and takes the third case. The
	 * result is interned.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x78);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x2a);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x70);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x25);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x7f);
			}
		}
		return new String(chars).intern();
	}
}
