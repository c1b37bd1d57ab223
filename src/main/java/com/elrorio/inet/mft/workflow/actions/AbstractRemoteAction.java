/*
 * Common base for remote-transfer workflow actions. It holds host, port, credentials, retry
 * interval, a transfer-mode string that subclasses match against their own tables, and an optional
 * debug log path. Subclasses call createDebugStream and createRegex while building clients and
 * filters. Every mode and strategy helper in the subclasses reads the static branchFlag, which
 * decides whether they return at the first match.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {

  /**
   * BINARY, ASCII and AUTO are decoded once at class load with this class's keys.
   */
  protected static final String BINARY = decodeToString(toXorChars(""));
  protected static final String ASCII = decodeToString(toXorChars(""));
  protected static final String AUTO = decodeToString(toXorChars(""));

  /**
   * A single Perl5 factory is shared by all instances and subclasses.
   */
  protected static final RegexFactory REGEX_FACTORY = new Perl5RegexFactory();

  protected int retryInterval;
  protected String hostname;
  protected int port;
  protected String username;
  protected String password;
  protected String transferMode;
  protected String debugFile;

  // Shared control-flow flag checked by the transfer mode helpers
  public static int branchFlag;

  public int getRetryInterval() {
    return this.retryInterval;
  }

  public void setRetryInterval(int retryInterval) {
    this.retryInterval = retryInterval;
  }

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getTransferMode() {
    return transferMode;
  }

  public void setTransferMode(String transferMode) {
    this.transferMode = transferMode;
  }

  public String getDebugFile() {
    return debugFile;
  }

  public void setDebugFile(String debugFile) {
    this.debugFile = debugFile;
  }

  /**
   * Opens debugFile in append mode, so repeated calls add to the same file rather than truncating
   * it. Each call creates a new stream. Returns null when debugFile fails
   * StringTools.isValidString.
   */
  protected PrintStream createDebugStream() throws IOException {
    if (StringTools.isValidString(debugFile)) {
      return new PrintStream(new FileOutputStream(debugFile, true));
    }
    return null;
  }

  /**
   * An expression that fails the validity check yields a PositiveRegex and is never compiled.
   * Errors from the factory propagate as Exception.
   */
  protected Regex createRegex(String expr) throws Exception {
    if (StringTools.isValidString(expr)) {
      return REGEX_FACTORY.create(expr);
    }
    return new PositiveRegex();
  }

  // XOR key for the character at position i of an encoded string
  static private char decodeFromXorChar(int i, char xorChar) {
    // The key depends on the position modulo 5. Position 3 uses key 75, and so does position 8,
    // because 8 % 5 = 3.
    switch (i % 5) {
    case 0:
      return (char) (88 ^ xorChar);
    case 1:
      return (char) (83 ^ xorChar);
    case 2:
      return (char) (33 ^ xorChar);
    case 3:
      return (char) (75 ^ xorChar);
    case 4:
      return (char) (72 ^ xorChar);
    default:
      break;
    }
    return xorChar;
  }

  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    // Only a single-character input is pre-XORed, with 72, the position-4 key.
    if (charArray.length == 1) {
      charArray[0] ^= 72;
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
