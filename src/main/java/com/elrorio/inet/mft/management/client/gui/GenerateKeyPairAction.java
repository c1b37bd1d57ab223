/*
 * Runs the key-pair generation wizard, then exports and registers the result. The wizard's name is
 * checked against the aliases held by KeyStorePanel. A KeyPairGenerationTask then produces a key
 * pair and certificate, and the wizard's exporters write the key pair, the certificate and the
 * public key to the paths the wizard collected. After a successful pass the certificate is added
 * to the panel as a CertificateItem. KeyStorePanel.batchFlag decides whether a name clash or a
 * failure reopens the wizard or carries on. Errors are shown as notifications rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {

  private static final String actionName = decodeChars(toCharBuffer(""));
  private static final String actionDescription = decodeChars(toCharBuffer(""));
  private static final String successTitle = decodeChars(toCharBuffer(""));
  private static final String successMessage = decodeChars(toCharBuffer(""));
  private static final String errorTitle = decodeChars(toCharBuffer(""));
  private static final String errorMessage = decodeChars(toCharBuffer(""));
  private static final String exceptionMessage = decodeChars(toCharBuffer(""));
  private static final String confirmTitle = decodeChars(toCharBuffer(""));
  private static final String confirmMessage = decodeChars(toCharBuffer(""));

  private final KeyStorePanel keyStorePanel;


  public GenerateKeyPairAction(EventContext context, KeyStorePanel keyStorePanel) {
    super(context, actionName, actionDescription);
    Assert.notNull(keyStorePanel);
    this.keyStorePanel = keyStorePanel;
  }

  public void actionPerformed(ActionEvent event) {
    // Read once, so the whole action uses a single value even if the static field changes
    // meanwhile.
    int flag = KeyStorePanel.batchFlag;
    KeyExportWizard dialog = new KeyExportWizard(context);
    // Repeats while the wizard is confirmed, and a cancel ends the action. A new round starts only
    // through the continue statements, which need flag to be zero. The break at the bottom ends
    // the action after one full attempt.
    while (!showKeyGenerationDialog(dialog)) {
      String name = dialog.getFirstStepValue();
      if (keyStorePanel.containsAlias(name)) {
        showSuccess(dialog.getFirstStepValue());
        // With flag zero, a name clash reopens the wizard. Otherwise generation goes ahead under
        // the same name.
        if (flag == 0)
          continue;
      }
      try {
        KeyPairGenerationTask task = new KeyPairGenerationTask(context, dialog.getFirstStepLabel(), dialog.getFirstStepCount(),
            dialog.createSecondStepExporter());

        // runTask returns the task whose results are read next. Its single certificate becomes the
        // whole chain stored with the key pair.
        task = task.runTask();
        KeyPairRecord keyPairRecord = new KeyPairRecord(task.getKeyPair(), new Certificate[]{task.getCertificate()});
        KeyPairExporter keyPairExporter = dialog.createKeyPairExporter(keyPairRecord.getCertificates());
        // The later steps run whatever this returns, so declining the overwrite skips only this
        // file.
        exportKeyPair(keyPairRecord,dialog.getThirdStepValue(),keyPairExporter);
        CertificateRecord certificate = new CertificateRecord(keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());
        CertificateExporter certificateExporter = dialog.createCertificateExporter();
        // A null exporter skips the certificate file. exportCertificate repeats the same null
        // check.
        if (certificateExporter!=null)
          exportCertificate(certificate,dialog.getThirdStepLabel(),certificateExporter);
        PublicKeyExporter publicKeyExporter = dialog.createPublicKeyExporter(keyPairRecord.getPrivate());
        if (publicKeyExporter!=null)
          exportPublicKey(new PublicKeyRecord(keyPairRecord.getPublic(), keyPairRecord.getCreationDate()),
              dialog.getThirdStepExtra(),publicKeyExporter);
        // Reached only when no Throwable escaped the steps above. The item wraps the record built
        // from chain entry 0.
        keyStorePanel.addCertificate(new CertificateItem(context, dialog.getFirstStepValue(), certificate));
      } catch (Throwable t) {
        // Uses the Throwable overload, which shows getMessage as it is.
        showError(t);
        if (flag == 0)
          continue;
      }
      break;
    }
  }

  private boolean showKeyGenerationDialog(KeyExportWizard dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private void showSuccess(String value) {
    new Notification(context, successTitle, successMessage, 0).show(value);
  }

  private void showError(Throwable t) {
    new Notification(context, errorTitle, errorMessage, 0).show(t.getMessage());
  }

  /**
   * Asks before replacing an existing file. Returns false when the user declines, or when the
   * export throws after the error has been shown.
   */
  private boolean exportKeyPair(KeyPairRecord record, String path, KeyPairExporter exporter) {
    try {
      File file = new File(path);
      if ((file.exists()) && (!confirmOverwrite(file.getAbsolutePath())))
        return false;
      exporter.setKeyPair(record);
      return true;
    } catch (Exception t) {
      showError(t);
      return false;
    }
  }

  private boolean exportCertificate(CertificateRecord record, String path, CertificateExporter exporter) {
    if (exporter == null) {
      return true;
    }
    try {
      File file = new File(path);
      if ((file.exists()) && (!confirmOverwrite(file.getAbsolutePath())))
        return false;
      exporter.setCertificate(record);
      return true;
    } catch (Exception t) {
      showError(t);
      return false;
    }
  }

  private boolean exportPublicKey(PublicKeyRecord record, String path, PublicKeyExporter exporter) {
    if (exporter == null) {
      return true;
    }
    try {
      File file = new File(path);
      if ((file.exists()) && (!confirmOverwrite(file.getAbsolutePath())))
        return false;
      exporter.setPublicKey(record);
      return true;
    } catch (Exception t) {
      showError(t);
      return false;
    }
  }

  private boolean confirmOverwrite(String path) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(path);
  }

  /**
   * Chosen over the Throwable overload for Exception arguments. When the message is null it falls
   * back to toString, which then gives just the class name.
   */
  private void showError(Exception e) {
    new Notification(context, errorTitle, exceptionMessage, 0).show(e.getMessage()!=null ? e.getMessage() : e.toString());
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] toCharBuffer(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0]^=0x15;
    return chars;
  }

  /**
   * XORs each character in place with one of five values picked by index modulo 5, then interns
   * the result.
   */
  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?101:i%5==1?109:i%5==2?51:i%5==3?31:21);
    return new String(chars).intern();
  }
}
