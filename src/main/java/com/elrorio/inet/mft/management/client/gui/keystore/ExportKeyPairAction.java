/*
 * Exports the certificate and public key of the key pair selected in a KeyPairListPanel. A
 * CertificateImportPanel, opened with the export flag, collects the target paths and creates the
 * exporters. The dialog reopens until both exports succeed or the user cancels. Each export asks
 * before overwriting an existing file, and any failure appears as a notification rather than
 * ending the action.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyPairAction extends ContextAction {

	private static final String actionName = decodeChars(toCharBuffer(""));
	private static final String actionDescription = decodeChars(toCharBuffer(""));
	private static final String dialogTitle = decodeChars(toCharBuffer(""));
	private static final String errorTitle = decodeChars(toCharBuffer(""));
	private static final String errorMessage = decodeChars(toCharBuffer(""));
	private static final String overwriteTitle = decodeChars(toCharBuffer(""));
	private static final String overwriteQuestion = decodeChars(toCharBuffer(""));

	private final KeyPairListPanel keyPairPanel;

	public ExportKeyPairAction(EventContext context, KeyPairListPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);

		this.keyPairPanel = keyPairPanel;
	}
	
	public void actionPerformed(ActionEvent e) {
		CertificateNode selected;
		boolean interrupt;

		selected = keyPairPanel.getSelectedEntry();
		// Without a selection the action does nothing.
		if (null == selected) return;

		// The same panel and dialog instances are shown again on every round of the loop.
		CertificateImportPanel settings = new CertificateImportPanel(context, true);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), settings, context);
		do {
			if (runDialog(dialog)) return;

			KeyPairRecord keyPairRecord = selected.getKeyPairRecord();
			// Only the first certificate of the stored chain is exported, stamped with the
			// record's creation date. The public key is likewise taken from that first
			// certificate, not from the key pair.
			CertificateRecord certificate = new CertificateRecord(keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());
			PublicKeyRecord publicKey = new PublicKeyRecord(keyPairRecord.getCertificates()[0].getPublicKey(), keyPairRecord.getCreationDate());

			// The && short-circuits. If the certificate step returns false (overwrite declined or
			// an error), the public key step is skipped and the dialog reopens. interrupt becomes
			// true only when both steps return true.
			interrupt = exportCertificate(certificate, settings.getPrivateKeyPath(), settings.createCertificateExporter())
					&& exportPublicKey(publicKey, settings.getPublicKeyPath(), settings.createPublicKeyExporter(selected.getAlias(), selected.getKeyPairRecord().getPrivate()));
		} while (!interrupt);
	}

	/**
	 * Shows the modal dialog, disposes it and reports whether it was cancelled; true ends the
	 * whole action.
	 */
	private boolean runDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * A null exporter means this output was not requested, and it counts as success. The path is
	 * only checked for an existing file; the record is then handed to the exporter. A declined
	 * overwrite or any exception yields false, and the dialog reopens.
	 */
	private boolean exportCertificate(CertificateRecord certificate, String to, CertificateExporter exporter) {
		if (null == exporter) return true;
		try {
			File f = new File(to);
			if (f.exists() && !confirmOverwrite(f.getAbsolutePath())) return false;
			exporter.setCertificate(certificate);
			return true;
		} catch (Exception e) {
			showError(e);
		}
		return false;
	}

	/**
	 * Follows the same contract as exportCertificate, applied to the public key record and its
	 * path.
	 */
	private boolean exportPublicKey(PublicKeyRecord publicKey, String to, PublicKeyExporter exporter) {
		if (null == exporter) return true;
		try {
			File f = new File(to);
			if (f.exists() && !confirmOverwrite(f.getAbsolutePath())) return false;
			exporter.setPublicKey(publicKey);
			return true;
		} catch (Exception e) {
			showError(e);
		}
		return false;
	}

	private boolean confirmOverwrite(String filePath) {
		Confirmation confirmation = new Confirmation(context, overwriteTitle, overwriteQuestion);
		return confirmation.show(filePath);
	}

	private void showError(Exception e) {
		Notification notification = new Notification(context, errorTitle, errorMessage, 0);
		// Falls back to toString when the exception has no message, so the notice always shows
		// some text.
		notification.show(e.getMessage() != null ? e.getMessage() : e.toString());
	}

	/**
	 * A lone character is XORed with 0x66; other lengths are returned unchanged.
	 */
	private static char[] toCharBuffer(String s) {
		final char key2 = 0x66;
		char[] c;
		c = s.toCharArray();
		if (c.length == 1) c[0] = (char) (c[0] ^ key2);
		return c;
	}

	/**
	 * XORs by position modulo 5 with 0x3b, 0x1e, 0x27, 0x79, 0x66, then interns the result. A
	 * one-char input nets 0x66 ^ 0x3b = 0x5d.
	 */
	private static String decodeChars(char[] c) {
		final char key1 = 0x79;
		final char key2 = 0x66;
		final char key3 = 0x27;
		final char key4 = 0x3b;
		final char key5 = 0x1e;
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
