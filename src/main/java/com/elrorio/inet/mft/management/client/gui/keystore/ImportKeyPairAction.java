/*
 * Imports a key pair and its certificate chain from sources chosen in a KeyStoreImportPanel and
 * adds them to a KeyPairListPanel. The key pair comes from the first of the panel's importers that
 * succeeds, and the chain likewise. When no importer yields a chain, the user may generate a
 * self-signed certificate through ChainDetailsPanel and CertificateGenerator. The first
 * certificate of the chain must carry the pair's public key. Each failure is shown and the dialog
 * reopens; cancelling ends the action.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ChainDetailsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportKeyPairAction extends ContextAction {

	private static final String actionName = decodeChars(toCharBuffer(""));
	private static final String actionDescription = decodeChars(toCharBuffer(""));
	private static final String dialogTitle = decodeChars(toCharBuffer(""));
	private static final String keyPairReadError = decodeChars(toCharBuffer(""));
	private static final String certificateChainError = decodeChars(toCharBuffer(""));
	private static final String keyMismatchError = decodeChars(toCharBuffer(""));
	private static final String errorTitle = decodeChars(toCharBuffer(""));
	private static final String errorMessage = decodeChars(toCharBuffer(""));
	private static final String successTitle = decodeChars(toCharBuffer(""));
	private static final String successMessage = decodeChars(toCharBuffer(""));
	private static final String generateConfirmTitle = decodeChars(toCharBuffer(""));
	private static final String generateConfirmQuestion = decodeChars(toCharBuffer(""));
	private static final String generateDialogTitle = decodeChars(toCharBuffer(""));

	private final KeyPairListPanel keyPairPanel;

	public ImportKeyPairAction(EventContext context, KeyPairListPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);

		this.keyPairPanel = keyPairPanel;
	}

	public void actionPerformed(ActionEvent e) {
		KeyPairRecord record;
		String alias;
		boolean interrupt;

		KeyStoreImportPanel settings = new KeyStoreImportPanel(context);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), settings, context);
		do {
			if (runDialog(dialog)) return;

			// The key file path entered in the panel becomes the alias of the new entry.
			alias = settings.getKeyFilePath();
			// If that alias already exists, the notice built from successTitle and successMessage
			// is shown and the dialog reopens without importing anything.
			if (keyPairPanel.containsAlias(alias)) {
				notifySuccess(alias);
				interrupt = false;
				continue;
			}

			try {
				// The key pair is read before the chain, because both the public key check and any
				// generated certificate need the pair.
				record = importKeyPair(settings.getKeyPairImporters());
				Certificate[] certificateChain = importCertificateChain(settings.getCertificateImporters(), record);
				// The chain is attached only after it passes the key check. Adding to the panel is
				// the last step, so an earlier failure leaves the panel unchanged.
				record.setCertificates(certificateChain);

				keyPairPanel.addEntry(new CertificateNode(context, alias, record));
				return;
			} catch (Throwable e1) {
				showError(e1);
				interrupt = false;
			}
		} while (!interrupt);
	}

	private boolean runDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * Importers are tried in array order, and the first that returns without throwing wins; every
	 * exception is swallowed. An empty array, or every importer failing, produces an IOException
	 * carrying the keyPairReadError text.
	 */
	private KeyPairRecord importKeyPair(KeyPairImporter[] importers) throws IOException {
		for (int i = 0; i < importers.length; i++) {
			KeyPairImporter importer = importers[i];
			try {
				return importer.getKeyPair();
			} catch (Exception e) {
				// try the next importer
			}
		}
		throw new IOException(new StringResource(context, keyPairReadError).toString());
	}

	private Certificate[] importCertificateChain(CertificateChainImporter[] importers, KeyPairRecord keyPairRecord) throws IOException {
		Certificate[] certificateChain = null;
		// The loop stops at the first non-null chain. Only IOException moves on to the next
		// importer; any other exception propagates to actionPerformed, which shows it.
		for (int i = 0; i < importers.length && certificateChain == null; i++) {
			CertificateChainImporter importer = importers[i];
			try {
				certificateChain = importer.getCertificateChain();
			} catch (IOException e) {
				// try the next importer
			}
		}
		// When no importer produced a chain, the user is asked whether to create one. Declining,
		// or a null result from generation, leaves the chain null and leads to the
		// certificateChainError below.
		if (certificateChain == null) {
			if (confirmGenerate()) {
				certificateChain = generateCertificate(keyPairRecord);
			}
		}
		if (certificateChain == null) {
			throw new IOException(new StringResource(context, certificateChainError).toString());
		}
		// Compares the pair's public key with the key of the chain's first certificate. For
		// example, a certificate file that belongs to a different key raises the mismatch error
		// even though both files read without error.
		if (!keyPairRecord.getPublic().equals(certificateChain[0].getPublicKey())) {
			throw new IOException(new StringResource(context, keyMismatchError).toString());
		}
		return certificateChain;
	}

	private void notifySuccess(String alias) {
		Notification notification = new Notification(context, successTitle, successMessage, 0);
		notification.show(alias);
	}

	private void showError(Throwable e1) {
		Notification notification = new Notification(context, errorTitle, errorMessage, 0);
		notification.show(e1.getMessage() != null ? e1.getMessage() : e1.toString());
	}

	private boolean confirmGenerate() {
		Confirmation confirmation = new Confirmation(context, generateConfirmTitle, generateConfirmQuestion);
		return confirmation.show();
	}

	/**
	 * Shows a ChainDetailsPanel for the name and validity details, then builds a one-certificate
	 * chain signed with the pair itself. Returns null when the dialog is cancelled or generation
	 * throws.
	 */
	private Certificate[] generateCertificate(KeyPairRecord keyPairRecord) {
		ChainDetailsPanel settings = new ChainDetailsPanel(context);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, generateDialogTitle).toString(), settings, context);
		dialog.setVisible(true);
		dialog.dispose();
		if (dialog.isCanceled()) return null;

		CertificateIssuer generator = new CertificateGenerator(settings);
		try {
			return new Certificate[]{generator.generate(keyPairRecord.getKeyPair())};
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A lone character is XORed with 0x5f; other lengths are returned unchanged.
	 */
	private static char[] toCharBuffer(String s) {
		final char key1 = 0x5f;
		char[] c;
		c = s.toCharArray();
		if (c.length == 1) c[0] = (char) (c[0] ^ key1);
		return c;
	}

	/**
	 * Unlike the other helpers, positions 0 to 4 use 0x76, 0x57, 0x10, 0x7c, 0x5f, and the result
	 * is interned. A one-char input nets 0x5f ^ 0x76 = 0x29.
	 */
	private static String decodeChars(char[] c) {
		final char key1 = 0x5f;
		final char key2 = 0x57;
		final char key3 = 0x10;
		final char key4 = 0x7c;
		final char key5 = 0x76;
		char[] cc;
		cc = c;
		for (int i = 0; i < cc.length; i++) {
			final char key;
			switch (i % 5) {
				case 0:
					key = key5;
					break;
				case 1:
					key = key2;
					break;
				case 2:
					key = key3;
					break;
				case 3:
					key = key4;
					break;
				default:
					key = key1;
			}
			cc[i] = (char) (cc[i] ^ key);
		}
		return new String(cc).intern();
	}
}
