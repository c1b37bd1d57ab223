/*
 * Handles the delete command for the key pair selected in a KeyPairListPanel. Before anything is
 * removed it runs three checks in order: a ResultEvent asks the rest of the application whether
 * the alias is referenced, the client options are checked for the alias serving HTTPS, and the
 * user must confirm. Any of these can stop the deletion with a notice. Failures while loading
 * options or removing the entry are reported through an ErrorEvent and are not rethrown.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ClientOptions;
import com.elrorio.inet.mft.management.client.gui.ResultEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class DeleteKeyPairAction extends ContextAction {

	private static final String actionName = decodeChars(toCharBuffer(""));
	private static final String actionDescription = decodeChars(toCharBuffer(""));
	private static final String confirmTitle = decodeChars(toCharBuffer(""));
	private static final String confirmQuestion = decodeChars(toCharBuffer(""));
	private static final String noticeTitle = decodeChars(toCharBuffer(""));
	private static final String inUseMessage = decodeChars(toCharBuffer(""));
	private static final String httpsInUseMessage = decodeChars(toCharBuffer(""));

	private final KeyPairListPanel keyPairPanel;

	public DeleteKeyPairAction(EventContext context, KeyPairListPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);

		this.keyPairPanel = keyPairPanel;
	}

	public void actionPerformed(ActionEvent e) {
		CertificateNode selected = keyPairPanel.getSelectedEntry();
		// With no selection there is nothing to delete, so the action silently does nothing.
		if (null == selected) return;
		String key = selected.getAlias();
		ResultEvent event = new ResultEvent(context, key);
		// A non-null result means something still references the alias. It is shown next to the
		// alias in the notice, and the entry stays.
		String alias = event.dispatch().getResult();

		if (null != alias) {
			notifyInUse(key, alias);
			return;
		}

		try {
			ClientOptions options = ClientOptions.load(context);
			WebConfiguration configuration = options.getWebConfiguration();

			// This blocks only when HTTPS is enabled and this exact alias is the configured key.
			// With HTTPS off, the alias can be deleted even if it is still configured.
			if (configuration.getHttpsEnabled() && key.equals(configuration.getKeyAlias())) {
				notifyHttpsInUse(key);
				return;
			}

			// The entry is removed from the panel only after the user confirms; declining leaves
			// everything unchanged.
			if (confirmDelete(key)) {
				keyPairPanel.removeEntry(selected);
			}
		} catch (Throwable err) {
			// Catching Throwable also covers runtime errors from ClientOptions.load and
			// removeEntry, so none of them escape the action handler.
			new ErrorEvent(context, err, true).fire();
		}
	}

	private boolean confirmDelete(String alias) {
		Confirmation confirmation = new Confirmation(context, confirmTitle, confirmQuestion);
		return confirmation.show(alias);
	}

	private void notifyInUse(String alias, String where) {
		Notification notification = new Notification(context, noticeTitle, inUseMessage, 0);
		notification.show(new Object[]{alias, where});
	}

	private void notifyHttpsInUse(String alias) {
		Notification notification = new Notification(context, noticeTitle, httpsInUseMessage, 0);
		notification.show(alias);
	}


	/**
	 * A lone character is XORed with 0x22; other lengths are returned unchanged.
	 */
	private static char[] toCharBuffer(String s) {
		final char key2 = 0x22;
		char[] c;
		c = s.toCharArray();
		if (c.length == 1) c[0] = (char) (c[0] ^ key2);
		return c;
	}

	/**
	 * XORs by position modulo 5 with 0x71, 0x3b, 0x60, 0x72, 0x22, then interns the result. A
	 * one-char input nets 0x22 ^ 0x71 = 0x53.
	 */
	private static String decodeChars(char[] c) {
		final char key1 = 0x72;
		final char key2 = 0x22;
		final char key3 = 0x60;
		final char key4 = 0x71;
		final char key5 = 0x3b;
		char[] cc;
		cc = c;
		for (int i = 0; i < cc.length; i++) {
			final char key;
			switch (i % 5) {
				case 0:
					key = key4;
					break;
				case 1:
					key = key5;
					break;
				case 2:
					key = key3;
					break;
				case 3:
					key = key1;
					break;
				default:
					key = key2;
			}
			cc[i] = (char) (cc[i] ^ key);
		}
		return new String(cc).intern();
	}
}
