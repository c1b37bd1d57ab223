/*
 * Base for SSH-based actions. getSshParameters turns the inherited host and credential fields,
 * plus an optional private key, into connection settings. createSftp wraps those settings in a
 * RemoteFileClient with optional debug logging, and initTransferMode configures that client from
 * transferMode. Upload and download events report transfers with the configured host and port. The
 * encodedStrings table is decoded at class load with this class's own XOR keys.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction {

  private static final String[] encodedStrings = {decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars(""))};

  /**
   * Used only when it passes StringTools.isValidString; otherwise no key is attached to the
   * settings.
   */
  protected String privateKeyFile;
  /**
   * Passed along with the key file, and not used when no key file is set.
   */
  protected String privateKeyFilePassword;

  public String getPrivateKeyFile() {
    return privateKeyFile;
  }

  public void setPrivateKeyFile(String privateKeyFile) {
    this.privateKeyFile = privateKeyFile;
  }

  public String getPrivateKeyFilePassword() {
    return privateKeyFilePassword;
  }

  public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
    this.privateKeyFilePassword = privateKeyFilePassword;
  }

  protected void fireExternalFileUploaded(String destinationPath,
      String transferredFile, long size) {
    new ExternalFileUploadEvent(domain, hostname, port, transferredFile,
        destinationPath, size, false).fire();
  }

  protected void fireExternalFileDownloaded(String sourcePath,
      String transferredFile, long size) {
    new ExternalFileDownloadEvent(domain, hostname, port, transferredFile,
        sourcePath, size, false).fire();
  }

  /**
   * Each call builds a fresh client from getSshParameters, so setter changes made before the call
   * take effect.
   */
  protected RemoteFileClient createSftp() throws IOException {
    RemoteFileClient sftp =
      new RemoteFileClient(getSshParameters());
    PrintStream debugOut = createDebugStream();
    if (debugOut != null) {
      sftp.setDebugLogging(true);
      sftp.setLogStream(debugOut);
    }
    return sftp;
  }

  protected void initTransferMode(RemoteFileClient client) {
    {
      // Index 2 selects text mode, 1 selects binary mode and 0 calls setSecure(true). With
      // branchFlag 0, the first match returns.
      if (encodedStrings[2].equals(transferMode)) {
          client.setTextMode();
      if( AbstractRemoteAction.branchFlag == 0) { return; }
      }
    }
    {
        if (encodedStrings[1].equals(transferMode)) {client.setBinaryMode();if( AbstractRemoteAction.branchFlag == 0) { return; }}
    }
    {
        if (encodedStrings[0].equals(transferMode)) {client.setSecure(true);}
    }
  }

  /**
   * The password is always passed to the settings, even when a key file is also supplied.
   */
  protected SftpConnectionSettings getSshParameters() {
    SftpConnectionSettings sshParameters =
      new SftpConnectionSettings(hostname, port, username, password);
    if (StringTools.isValidString(privateKeyFile)) {
        sshParameters.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
    }
    return sshParameters;
  }

  // XOR key for the character at position i of an encoded string
  static private char decodeFromXorChar(int i, char xorChar) {
    // The key repeats every five characters. For example, position 5 wraps to the position-0 key,
    // 96.
    switch (i % 5) {
    case 0:
      return (char) (96 ^ xorChar);
    case 1:
      return (char) (91 ^ xorChar);
    case 2:
      return (char) (12 ^ xorChar);
    case 3:
      return (char) (113 ^ xorChar);
    case 4:
      return (char) (19 ^ xorChar);
    default:
      break;
    }
    return xorChar;
  }

  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length == 1) {
      // Only a single-character input is pre-XORed, with 19, the position-4 key.
      charArray[0] ^= 19;
    }
    return charArray;
  }

  static private String decodeToString(char[] charArray) {
    for (int i = 0, n = charArray.length; i < n; i++) {
      charArray[i] = decodeFromXorChar(i, charArray[i]);
    }
    // The loop rewrites the array in place, and the result is interned.
    return new String(charArray).intern();
  }
}
