/*
 * Checks an FTP descriptor panel, prompts for a username and password when the descriptor uses
 * credentials, then runs a WebDavConnectionTester on the descriptor. A passing test shows a
 * Notification, and any Throwable from the test is fired as an ErrorEvent. The steps run in a
 * fixed order: validate, fetch the descriptor, ask for credentials, then test.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestConnectionAction extends ContextAction {

	private static final String actionName;

	private static final String actionDescription;

	private static final String notificationMessage;

	private static final String emptyString = decodeChars(toCharBuffer(""));

	private static final String notificationTitle;

	private static final String extraText;

	private final FtpDescriptorPanel descriptorHolder;

	static {
		actionName = decodeChars(toCharBuffer(""));
		notificationTitle = decodeChars(toCharBuffer(""));
		notificationMessage = decodeChars(toCharBuffer(""));
		actionDescription = decodeChars(toCharBuffer(""));
		extraText = decodeChars(toCharBuffer(""));
	}

	public TestConnectionAction(EventContext context, FtpDescriptorPanel descriptorHolder) {
		super(context, actionName, actionDescription);
		Assert.notNull(descriptorHolder);
		this.descriptorHolder = descriptorHolder;
	}

	public void actionPerformed(ActionEvent e) {
		// An invalid panel stops the action before getResourceDescriptor is called.
		if (!descriptorHolder.isCorrect()) {
			return;
		}
		FtpResourceDescriptor descriptor =
				(FtpResourceDescriptor) descriptorHolder.getResourceDescriptor();
		if (descriptor.getUsingCredentials()) {
			CredentialsDialog credentialsDialog =
					new CredentialsDialog(context);
			// A true result means the user cancelled, so the test is skipped and the descriptor is
			// left unchanged.
			if (promptCredentials(credentialsDialog)) {
				return;
			}
			// The entered credentials are set on the descriptor object that is then passed to the
			// tester.
			descriptor.setUsername(credentialsDialog.getUsername());
			descriptor.setPassword(credentialsDialog.getPassword());
		}
		try {
			new WebDavConnectionTester(context, descriptor).test();
			new Notification(context, notificationTitle, notificationMessage, 1).show();
		} catch (Throwable ex) {
			new ErrorEvent(context, ex, true).fire();
		}
	}

	private boolean promptCredentials(CredentialsDialog credentialsDialog) {
		// isCanceled, getUsername and getPassword are read after dispose, so the dialog must keep
		// those values once its window is released.
		credentialsDialog.setVisible(true);
		credentialsDialog.dispose();
		return credentialsDialog.isCanceled();
	}

	// Prepares an encoded string constant for decoding
	private static char[] toCharBuffer(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is XORed with 0x78 before decoding.
			chars[0] ^= 0x78;
		}
		return chars;
	}

	// XOR-decodes a string constant with a repeating five-value key
	private static String decodeChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 120;
					break;
			}
			// The key cycles 46, 62, 52, 58, 120; for example, index 9 gives 9 % 5 = 4 and key
			// 120.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
