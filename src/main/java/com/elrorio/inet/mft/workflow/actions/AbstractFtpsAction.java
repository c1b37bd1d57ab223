/*
 * Extends the FTP action base for FTPS. createFtps builds an FtpsClient with passive mode, a
 * connection strategy chosen from connectionType, and optional debug logging. setTransferMode maps
 * transferMode onto the client's ASCII, binary or auto setting. It uses a private encodedStrings
 * table that is decoded at class load with this class's own XOR keys.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {

  protected static final String IMPLICIT_SSL = decodeToString(toXorChars(""));
  protected static final String AUTH_SSL = decodeToString(toXorChars(""));
  protected static final String AUTH_TLS = decodeToString(toXorChars(""));
  private static final String[] encodedStrings = { decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")) };
  /**
   * Defaults to AUTH_TLS. setConnectionStrategy also uses the TLS type for any value it does not
   * match.
   */
  protected String connectionType = AUTH_TLS;

  public String getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(String connectionType) {
    Assert.isValidString(connectionType);
    this.connectionType = connectionType;
  }

  protected FtpsClient createFtps() throws IOException {
    FtpsClient client = new FtpsClient(hostname, username, password, port);
    client.setPassive(passive);
    // The strategy is applied before returning, so callers receive a client whose connection type
    // is already chosen.
    setConnectionStrategy(client);
    PrintStream debugOut = createDebugStream();
    if (debugOut != null) {
      client.setDebugEnabled(true);
      client.setLogStream(debugOut);
    }
    return client;
  }

  protected void setTransferMode(FtpsClient client) throws FtpException {
    {
	    // The index order differs from AbstractFtpAction: index 2 selects ASCII, 0 selects binary
	    // and 1 selects auto. With branchFlag 0, the first match returns.
	    if (encodedStrings[2].equals(transferMode)) {
            client.setAscii();
        if( AbstractRemoteAction.branchFlag == 0) { return; }
	    }
    }
    {
      if (encodedStrings[0].equals(transferMode)) {client.setBinary();if( AbstractRemoteAction.branchFlag == 0) { return; }}
    }
    {
      if (encodedStrings[1].equals(transferMode)) {
          client.setAuto(true);
      }
    }
  }

  /**
   * Compares connectionType with this class's constants and sets the matching FtpsClient constant.
   * For example, when connectionType equals IMPLICIT_SSL, the first block is skipped and
   * FtpsClient.IMPLICIT_SSL is set; with branchFlag 0 the method then returns. With a nonzero
   * branchFlag, the final AUTH_TLS line runs after any match.
   */
  protected void setConnectionStrategy(FtpsClient client) {
    {
      if (AUTH_SSL.equals(connectionType)) {
          client.setConnectionType(FtpsClient.AUTH_SSL);
      if( AbstractRemoteAction.branchFlag == 0) { return; }
      }
    }
    {
      if (IMPLICIT_SSL.equals(connectionType)) {
          client.setConnectionType(FtpsClient.IMPLICIT_SSL);
      if( AbstractRemoteAction.branchFlag == 0) { return; }
      }
    }
    // Reached for any unmatched value, including null, because the comparisons call equals on the
    // constants rather than on the field.
    client.setConnectionType(FtpsClient.AUTH_TLS);
  }

  // XOR key for the character at position i of an encoded string
  static private char decodeFromXorChar(int i, char xorChar) {
    // The key repeats every five characters. For example, position 6 uses 6 % 5 = 1, which is key
    // 107.
    switch (i % 5) {
    case 0:
      return (char) (68 ^ xorChar);
    case 1:
      return (char) (107 ^ xorChar);
    case 2:
      return (char) (90 ^ xorChar);
    case 3:
      return (char) (6 ^ xorChar);
    case 4:
      return (char) (63 ^ xorChar);
    default:
      break;
    }
    return xorChar;
  }

  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    // Only a single-character input is pre-XORed, with 63, the position-4 key.
    if (charArray.length == 1) {
      charArray[0] ^= 63;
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
