/*
 * Creates a new key pair and certificate from the values entered in an ImportCertificateWizard and
 * adds them to a KeyPairListPanel under the chosen alias. The wizard is shown repeatedly.
 * Cancelling ends the action, while an alias already present or a failed generation shows a notice
 * and reopens the wizard. A successful generation adds the entry and returns.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {

	private static final String actionName = decodeChars(toCharBuffer(""));
	private static final String actionDescription = decodeChars(toCharBuffer(""));
	private static final String errorTitle = decodeChars(toCharBuffer(""));
	private static final String errorMessage = decodeChars(toCharBuffer(""));
	private static final String successTitle = decodeChars(toCharBuffer(""));
	private static final String successMessage = decodeChars(toCharBuffer(""));

	private final KeyPairListPanel keyPairPanel;

	public GenerateKeyPairAction(EventContext context, KeyPairListPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);

		this.keyPairPanel = keyPairPanel;
	}

	public void actionPerformed(ActionEvent e) {
		KeyPair pair;
		Certificate[] chain;
		boolean interrupt;

		ImportCertificateWizard wizard = new ImportCertificateWizard(context);
		// interrupt is only ever set to false, so the loop ends only through one of the returns.
		do {
			if (runGenerateDialog(wizard)) return;

			// The alias check runs before generation starts, so an existing name is caught without
			// creating any keys. The notice shown uses successTitle and successMessage.
			if (keyPairPanel.containsAlias(wizard.getAlias())) {
				notifySuccess(wizard.getAlias());
				interrupt = false;
				continue;
			}

			try {
				// The task receives the password, key type and importer from the wizard. runTask
				// returns the task from which the key pair and certificate are read next.
				KeyPairGenerationTask task = new KeyPairGenerationTask(context, wizard.getPassword(), wizard.getKeyType(), wizard.createImporter());
				task = task.runTask();
				pair = task.getKeyPair();
				// The stored chain holds exactly one certificate: the one the task produced.
				chain = new Certificate[]{task.getCertificate()};

				keyPairPanel.addEntry(new CertificateNode(context, wizard.getAlias(), new KeyPairRecord(pair, chain)));
				return;
			} catch (Throwable e1) {
				showError(e1);
				interrupt = false;
			}
		} while (!interrupt);
	}

	private boolean runGenerateDialog(ImportCertificateWizard wizard) {
		wizard.setVisible(true);
		wizard.dispose();
		return wizard.isCanceled();
	}

	private void notifySuccess(String alias) {
		Notification notification = new Notification(context, successTitle, successMessage, 0);
		notification.show(alias);
	}

	private void showError(Throwable e1) {
		Notification notification = new Notification(context, errorTitle, errorMessage, 0);
		notification.show(e1.getMessage());
	}

	/**
	 * A lone character is XORed with 0x23; other lengths are returned unchanged.
	 */
	private static char[] toCharBuffer(String s) {
		final char key2 = 0x23;
		char[] c;
		c = s.toCharArray();
		if (c.length == 1) c[0] = (char) (c[0] ^ key2);
		return c;
	}

	/**
	 * XORs by position modulo 5 with 0x6a, 0x5a, 0x7a, 0x2e, 0x23, then interns the result. A
	 * one-char input nets 0x23 ^ 0x6a = 0x49.
	 */
	private static String decodeChars(char[] c) {
		final char key1 = 0x2e;
		final char key2 = 0x23;
		final char key3 = 0x7a;
		final char key4 = 0x6a;
		final char key5 = 0x5a;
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
