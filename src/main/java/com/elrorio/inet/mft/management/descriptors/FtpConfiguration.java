/*
 * Holds the FTP server settings that the management layer passes around: welcome text, redirection
 * address, passive port range, SSL and client-certificate switches, command and data timeouts,
 * protection flags, cipher suites and socket buffer sizes. An instance is filled in one of four
 * ways: all values through the full constructor, a copy of another instance, a loosely typed map
 * keyed by the public name constants, or the no-argument constructor with Java defaults. Every
 * path that sets a value goes through the setters, so their null and range checks apply. The
 * decode and prepareChars helpers build the key constants and the messages labels during class
 * initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public final class FtpConfiguration implements Configuration {
  /**
   * Keys that the Map constructor looks up. The SSL-data, cipher-suite, buffer-size and
   * forced-encryption settings have no key here, so an instance built from a map keeps their
   * defaults.
   */
  public static final String NEED_CLIENT_AUTH = decode(prepareChars(""));
  public static final String REDIRECTION_IP = decode(prepareChars(""));
  public static final String DATA_CONNECTION_TIMEOUT = decode(prepareChars(""));
  public static final String BLOCK_BOUNCE_ATTACK = decode(prepareChars(""));
  public static final String BLOCK_PASV_ATTACK = decode(prepareChars(""));
  public static final String WELCOME_MSG = decode(prepareChars(""));
  public static final String NEED_CLIENT_AUTH_DATA = decode(prepareChars(""));
  public static final String SHUTDOWN_SSL = decode(prepareChars(""));
  public static final String CONNECTION_TIMEOUT = decode(prepareChars(""));
  public static final String PORT_RANGE = decode(prepareChars(""));
  private String welcomeMessage;
  private String redirectionIp;
  private PortRange portRange;
  private boolean shutdownSsl;
  private boolean shutdownDataSsl;
  private boolean commandNeedClientAuth;
  private boolean dataNeedClientAuth;
  private long commandConnectionTimeout;
  private long dataConnectionTimeout;
  private boolean blockPasvAttack;
  private boolean blockBounceAttack;
  private String[] cipherSuites;
  /**
   * These are boxed so that null can stand for "not set". Neither buffer setter rejects null.
   */
  private Integer receiveBufferSize;
  private Integer sendBufferSize;
  private boolean forceDataChannelEncryption;
  /**
   * Labels that toString picks by index in its own order, not in array order. Index 0 also serves
   * as the assertion message for both timeout setters.
   */
  private static final String[] messages = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

  /**
   * Each argument goes through its setter, so a null welcome message, a null redirection IP or a
   * negative timeout fails here.
   */
  public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange, boolean shutdownSsl, boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth, long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttack, boolean blockBounceAttack, String[] cipherSuites, Integer receiveBufferSize, Integer sendBufferSize, boolean forceDataChannelEncryption) {
    this.setWelcomeMessage(welcomeMessage);
    this.setRedirectionIp(redirectionIp);
    this.setPortRange(portRange);
    this.setShutdownSsl(shutdownSsl);
    this.setShutdownDataSsl(shutdownDataSsl);
    this.setCommandNeedClientAuth(commandNeedClientAuth);
    this.setDataNeedClientAuth(dataNeedClientAuth);
    this.setCommandConnectionTimeout(commandConnectionTimeout);
    this.setDataConnectionTimeout(dataConnectionTimeout);
    this.setBlockPasvAttack(blockPasvAttack);
    this.setBlockBounceAttack(blockBounceAttack);
    this.setCipherSuites(cipherSuites);
    this.setReceiveBufferSize(receiveBufferSize);
    this.setSendBufferSize(sendBufferSize);
    this.setForceDataChannelEncryption(forceDataChannelEncryption);
  }

  /**
   * Copies through the getters, so a source with null strings produces a copy that holds empty
   * strings. The port range and the cipher-suite array are passed by reference, so the copy shares
   * the same array object.
   */
  public FtpConfiguration(FtpConfiguration configuration) {
    this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(), configuration.getShutdownSsl(), configuration.getShutdownDataSsl(), configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(), configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(), configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(), configuration.getCipherSuites(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize(), configuration.isForceDataChannelEncryption());
  }

  /**
   * Absent or null entries leave the field defaults (false, 0, null). A value of the wrong runtime
   * type throws ClassCastException at its cast.
   */
  public FtpConfiguration(Map map) {
    // A null map yields the same state as the no-argument constructor.
    if (map == null) {
      return;
    }
    String welcomeMsg = (String)map.get(WELCOME_MSG);
    if (welcomeMsg != null) {
      this.setWelcomeMessage(welcomeMsg);
    }
    String redirectionIp = (String)map.get(REDIRECTION_IP);
    if (redirectionIp != null) {
      this.setRedirectionIp(redirectionIp);
    }
    PortRange portRange = (PortRange)map.get(PORT_RANGE);
    if (portRange != null) {
      this.setPortRange(portRange);
    }
    Boolean isShutdownSsl = (Boolean)map.get(SHUTDOWN_SSL);
    if (isShutdownSsl != null) {
      this.setShutdownSsl(isShutdownSsl);
    }
    Boolean isNeedClientAuth = (Boolean)map.get(NEED_CLIENT_AUTH);
    if (isNeedClientAuth != null) {
      this.setCommandNeedClientAuth(isNeedClientAuth);
    }
    Boolean isNeedClientAuthData = (Boolean)map.get(NEED_CLIENT_AUTH_DATA);
    if (isNeedClientAuthData != null) {
      this.setDataNeedClientAuth(isNeedClientAuthData);
    }
    // Timeout values must be stored as Long; a stored Integer fails the cast. A negative value
    // fails the setter's assertion.
    Long connectionTimeout = (Long)map.get(CONNECTION_TIMEOUT);
    if (connectionTimeout != null) {
      this.setCommandConnectionTimeout(connectionTimeout);
    }
    Long dataConnectionTimeout = (Long)map.get(DATA_CONNECTION_TIMEOUT);
    if (dataConnectionTimeout != null) {
      this.setDataConnectionTimeout(dataConnectionTimeout);
    }
    Boolean blockPasvAttack = (Boolean)map.get(BLOCK_PASV_ATTACK);
    if (blockPasvAttack != null) {
      this.setBlockPasvAttack(blockPasvAttack);
    }
    Boolean blockBounceAttack = (Boolean)map.get(BLOCK_BOUNCE_ATTACK);
    if (blockBounceAttack != null) {
      this.setBlockBounceAttack(blockBounceAttack);
    }
  }

  /**
   * Every field keeps its Java default. The string getters hide the resulting nulls.
   */
  public FtpConfiguration() {
  }

  public String getWelcomeMessage() {
    // Returns an empty string when unset, so callers need no null check. The setter forbids null,
    // so a null can only come from the constructors that skip the setter.
    return this.welcomeMessage != null ? this.welcomeMessage : "";
  }

  public void setWelcomeMessage(String welcomeMessage) {
    Assert.notNull(welcomeMessage);
    this.welcomeMessage = welcomeMessage;
  }

  public String getRedirectionIp() {
    return this.redirectionIp != null ? this.redirectionIp : "";
  }

  public void setRedirectionIp(String redirectionIp) {
    Assert.notNull(redirectionIp);
    this.redirectionIp = redirectionIp;
  }

  public PortRange getPortRange() {
    return this.portRange;
  }

  public void setPortRange(PortRange portRange) {
    this.portRange = portRange;
  }

  public boolean getShutdownSsl() {
    return this.shutdownSsl;
  }

  public void setShutdownSsl(boolean shutdownSsl) {
    this.shutdownSsl = shutdownSsl;
  }

  public boolean getShutdownDataSsl() {
    return this.shutdownDataSsl;
  }

  public void setShutdownDataSsl(boolean shutdownDataSsl) {
    this.shutdownDataSsl = shutdownDataSsl;
  }

  public boolean getCommandNeedClientAuth() {
    return this.commandNeedClientAuth;
  }

  public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
    this.commandNeedClientAuth = commandNeedClientAuth;
  }

  public boolean getDataNeedClientAuth() {
    return this.dataNeedClientAuth;
  }

  public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
    this.dataNeedClientAuth = dataNeedClientAuth;
  }

  public long getCommandConnectionTimeout() {
    return this.commandConnectionTimeout;
  }

  public void setCommandConnectionTimeout(long commandConnectionTimeout) {
    // Zero passes; only negative values are rejected.
    Assert.greaterOrEqual(commandConnectionTimeout, 0L, messages[0]);
    this.commandConnectionTimeout = commandConnectionTimeout;
  }

  public long getDataConnectionTimeout() {
    return this.dataConnectionTimeout;
  }

  public void setDataConnectionTimeout(long dataConnectionTimeout) {
    Assert.greaterOrEqual(dataConnectionTimeout, 0L, messages[0]);
    this.dataConnectionTimeout = dataConnectionTimeout;
  }

  public boolean getBlockPasvAttack() {
    return this.blockPasvAttack;
  }

  public void setBlockPasvAttack(boolean blockPasvAttack) {
    this.blockPasvAttack = blockPasvAttack;
  }

  public boolean getBlockBounceAttack() {
    return this.blockBounceAttack;
  }

  public void setBlockBounceAttack(boolean blockBounceAttack) {
    this.blockBounceAttack = blockBounceAttack;
  }

  public String[] getCipherSuites() {
    // Returns the stored array itself, so changes the caller makes to it show up in this
    // configuration.
    return this.cipherSuites;
  }

  public void setCipherSuites(String[] cipherSuites) {
    this.cipherSuites = cipherSuites;
  }

  public Integer getReceiveBufferSize() {
    return this.receiveBufferSize;
  }

  public void setReceiveBufferSize(Integer receiveBufferSize) {
    this.receiveBufferSize = receiveBufferSize;
  }

  public Integer getSendBufferSize() {
    return this.sendBufferSize;
  }

  public void setSendBufferSize(Integer sendBufferSize) {
    this.sendBufferSize = sendBufferSize;
  }

  public boolean isForceDataChannelEncryption() {
    return this.forceDataChannelEncryption;
  }

  public void setForceDataChannelEncryption(boolean forceDataChannelEncryption) {
    this.forceDataChannelEncryption = forceDataChannelEncryption;
  }

  @Override
  public String toString() {
    // Reads the fields directly rather than through the getters, so unset strings appear as null.
    // Each value follows one messages label, quoted strings close with an apostrophe, and a
    // closing brace ends the text.
    return messages[9] + this.welcomeMessage + '\'' + messages[6] + this.redirectionIp + '\'' + messages[14] + this.portRange + messages[3] + this.shutdownSsl + messages[13] + this.shutdownDataSsl + messages[15] + this.commandNeedClientAuth + messages[11] + this.dataNeedClientAuth + messages[12] + this.commandConnectionTimeout + messages[8] + this.dataConnectionTimeout + messages[5] + this.blockPasvAttack + messages[7] + this.blockBounceAttack + messages[10] + Arrays.asList(this.cipherSuites) + messages[4] + this.receiveBufferSize + messages[2] + this.sendBufferSize + messages[1] + this.forceDataChannelEncryption + '}';
  }

  /**
   * Only one-character strings are pre-masked here, with the same key that decode uses at position
   * 4. For such a string the net mask on its single char is 34 XOR 10 = 40.
   */
  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 34);
    }
    return chars;
  }

  // Reverses the XOR masking of the embedded string constants.
  private static String decode(char[] chars) {
    // Keys repeat every five positions. For example, index 7 uses case 7 % 5 = 2, key 17. An empty
    // array yields an empty string.
    int len = chars.length;
    int i = 0;

    // charArray aliases chars, so these in-place writes are what new String reads below.
    for(char[] charArray = chars; i < len; ++i) {
      switch(i % 5) {
        case 0:
          charArray[i] = (char)(charArray[i] ^ 10);
          break;
        case 1:
          charArray[i] = (char)(charArray[i] ^ 107);
          break;
        case 2:
          charArray[i] = (char)(charArray[i] ^ 17);
          break;
        case 3:
          charArray[i] = (char)(charArray[i] ^ ',');
          break;
        default:
          charArray[i] = (char)(charArray[i] ^ 34);
      }
    }

    // Interning makes equal decoded constants share one String instance.
    return (new String(chars)).intern();
  }
}
