/*
 * Base for FTP workflow actions. createFtp builds a Connection2 from the inherited host settings,
 * applies passive mode and attaches optional debug logging. initTransferMode then sets the
 * connection's mode from the configured transferMode string. Upload and download events report
 * completed transfers with the configured host and port. The private encodedStrings table is built
 * once at class load through toXorChars and decodeToString, and its entries are compared with
 * transferMode and with listing names.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction {

  /**
   * Passive data connections are the default, and createFtp copies this value onto every new
   * connection.
   */
  protected boolean passive = true;

  public static int activeCount = 0;
  /**
   * Built once at class load. Indices 0 to 2 are compared with transferMode in initTransferMode,
   * and index 3 is compared with listing names in hasContent.
   */
  private static final String[] encodedStrings = {decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars(""))};
  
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
   * Each call builds a separate connection. When debugFile is set, each call also opens its own
   * debug stream, appending to that file.
   */
  protected Connection2 createFtp() throws IOException {
    Connection2 result = new Connection2(hostname, username, password, port);
    result.setPassive(passive);
    PrintStream debugOut = createDebugStream();
    if (debugOut != null) {
      result.setDebugLogging(true);
      result.setLogStream(debugOut);
    }
    return result;
  }

  protected void initTransferMode(Connection2 connection) throws FtpException {
    {
      // When branchFlag is 0, a match returns at once; with any other value the later comparisons
      // still run. If transferMode matches none of the entries, the connection's mode is left
      // untouched.
      if (encodedStrings[0].equals(transferMode)) {
          connection.setAscii();
      if( AbstractRemoteAction.branchFlag == 0) { return; }
      }
    }
    {
      if (encodedStrings[1].equals(transferMode)) {connection.setBinary();if( AbstractRemoteAction.branchFlag == 0) { return; }}
    }
    {
      if (encodedStrings[2].equals(transferMode)) {connection.setAuto(true);}
    }
  }

  /**
   * Returns false as soon as an entry's name is neither empty nor equal to encodedStrings[3]. An
   * empty enumeration returns true. Every element must be an FtpListingEntry, or the cast throws.
   */
  public boolean hasContent(Enumeration vector) throws Exception {
    while (vector.hasMoreElements()) {
      FtpListingEntry currentEntry = (FtpListingEntry) vector.nextElement();
      String fileName = currentEntry.getName();
      if (!fileName.equals("") && !fileName.equals(encodedStrings[3])) {
        return false;
      }
      // With a nonzero branchFlag, only the first entry is examined.
      if (AbstractRemoteAction.branchFlag != 0) {
        break;
      }
    }
    return true;
  }

  public boolean getPassive() {
    return passive;
  }

  public void setPassive(boolean passive) {
    this.passive = passive;
  }

  // XOR key for the character at position i of an encoded string
  static private char decodeFromXorChar(int i, char xorChar) {
    // The key cycles with period 5 over the character position. For example, position 7 uses the
    // key for 7 % 5 = 2, which is 36.
    switch (i % 5) {
    case 0:
      return (char) (50 ^ xorChar);
    case 1:
      return (char) (63 ^ xorChar);
    case 2:
      return (char) (36 ^ xorChar);
    case 3:
      return (char) (82 ^ xorChar);
    case 4:
      return (char) (55 ^ xorChar);
    default:
      break;
    }
    return xorChar;
  }

  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    // Only a one-character input is pre-XORed, with 55, the same value as the position-4 key.
    // Longer inputs pass through unchanged.
    if (charArray.length == 1) {
      charArray[0] ^= 55;
    }
    return charArray;
  }

  static private String decodeToString(char[] charArray) {
    for (int i = 0, n = charArray.length; i < n; i++) {
      charArray[i] = decodeFromXorChar(i, charArray[i]);
    }
    // Interning makes the result the canonical String instance, but callers still compare with
    // equals.
    return new String(charArray).intern();
  }
}
