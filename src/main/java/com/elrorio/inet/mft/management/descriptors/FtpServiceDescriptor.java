/*
 * Describes one FTP listening endpoint: host, port, connection type and key alias. Setters check
 * their input, and getters substitute defaults for values never set. Equality and hashing consider
 * only host and port, with the host comparison delegated to InetTools.sameBinding. Constants and
 * messages are produced by decode during class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {
  /**
   * Static initializers run in textual order, so these field constants are set before the static
   * block reads them into SUPPORTED_TYPES.
   */
  public static final String IMPLICIT_SSL = decode(prepareChars(""));
  public static final String REGULAR = decode(prepareChars(""));
  public static final String DEFAULT_TYPE;
  public static final String EXPLICIT_SSL = decode(prepareChars(""));
  public static final String FORCED_SSL = decode(prepareChars(""));
  public static final int DEFAULT_PORT = 21;
  public static final String[] SUPPORTED_TYPES;
  private String host;
  private int port;
  private String type;
  private String keyAlias;
  private static final String[] messages;

  public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
    this.setHost(host);
    this.setPort(port);
    this.setType(type);
    this.setKeyAlias(keyAlias);
  }

  public FtpServiceDescriptor() {
  }

  public String getHost() {
    // An unset host falls back to messages[1].
    return this.host != null ? this.host : messages[1];
  }

  public void setHost(String host) {
    Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    // A port of 0 can only mean the port was never set, because setPort rejects anything below 1.
    // That case maps to DEFAULT_PORT.
    return this.port > 0 ? this.port : 21;
  }

  public void setPort(int port) {
    Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
    this.port = port;
  }

  public String getType() {
    return this.type != null ? this.type : DEFAULT_TYPE;
  }

  public void setType(String type) {
    // A type not in SUPPORTED_TYPES fails the assertion with messages[0].
    Assert.isContained(type, SUPPORTED_TYPES, messages[0]);
    this.type = type;
  }

  public String getKeyAlias() {
    return this.keyAlias;
  }

  public void setKeyAlias(String keyAlias) {
    this.keyAlias = keyAlias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      FtpServiceDescriptor that = (FtpServiceDescriptor)o;
      // Uses the getters, so an unset host or port compares by its default value. For example, an
      // unset port equals an explicit 21. Type and keyAlias play no part.
      return InetTools.sameBinding(this.getHost(), this.getPort(), that.getHost(), that.getPort());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // For example, a host whose hash is h with the port unset gives 31*h + 21.
    return 31 * this.getHost().hashCode() + this.getPort();
  }

  @Override
  public String toString() {
    return messages[2];
  }

  static {
    DEFAULT_TYPE = decode(prepareChars(""));
    messages = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};
    SUPPORTED_TYPES = new String[]{DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 86);
    }
    return chars;
  }

  // Reverses the XOR masking of the embedded string constants.
  private static String decode(char[] chars) {
    int len = chars.length;
    int i = 0;

    for(char[] elementData = chars; i < len; ++i) {
      switch(i % 5) {
        case 0:
          elementData[i] = (char)(elementData[i] ^ 55);
          break;
        case 1:
          elementData[i] = (char)(elementData[i] ^ 122);
          break;
        case 2:
          elementData[i] = (char)(elementData[i] ^ 102);
          break;
        case 3:
          elementData[i] = (char)(elementData[i] ^ 30);
          break;
        default:
          elementData[i] = (char)(elementData[i] ^ 86);
      }
    }

    return (new String(chars)).intern();
  }
}
