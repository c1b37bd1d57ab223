/*
 * Describes an LDAP connection for authentication: host, port, user DN pattern, account template
 * and two flags. Setters check the host, port and pattern. Getters turn an unset host or pattern
 * into an empty string and an unset port into 389. The full constructor runs every setter in
 * order, so each argument gets the same checks as a later setter call. The no-argument constructor
 * leaves every field unset, so the getters fall back to their defaults.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  public static final int DEFAULT_PORT = 389;

  /**
   * Null until set; setHost requires a string that Assert.isValidString accepts.
   */
  private String host;
  private int port;
  private String userDNPattern;
  private String accountTemplate;
  private boolean useSsl;
  private boolean emptyPasswordAllowed;

  public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed) {
    setHost(host);
    setPort(port);
    setUserDNPattern(userDNPattern);
    setAccountTemplate(accountTemplate);
    setUseSsl(useSsl);
    setEmptyPasswordAllowed(emptyPasswordAllowed);
  }

  public LDAPAccessAuthenticationServiceDescriptor() {
  }

  public String getHost() {
    return host != null ? host : "";
  }

  public void setHost(String host) {
    Assert.isValidString(host);
    this.host = host;
  }

  /**
   * Zero means unset, so 389 is reported. setPort accepts only 1 to 65535 inclusive, so a stored
   * zero can come only from the no-argument constructor.
   */
  public int getPort() {
    return port > 0 ? port : DEFAULT_PORT;
  }

  public void setPort(int port) {
    Assert.inRangeInclusive(port, 1L, 65535L, decodedStrings[0]);
    this.port = port;
  }

  public String getUserDNPattern() {
    return userDNPattern != null ? userDNPattern : "";
  }

  public void setUserDNPattern(String userDNPattern) {
    // Only null is rejected; an empty pattern is stored as given.
    Assert.notNull(userDNPattern);
    this.userDNPattern = userDNPattern;
  }

  /**
   * Unlike the host and the pattern, this is returned as stored, with no substitute, so it is null
   * when never set.
   */
  public String getAccountTemplate() {
    return accountTemplate;
  }

  public void setAccountTemplate(String accountTemplate) {
    // No check is made, so null or any string is accepted.
    this.accountTemplate = accountTemplate;
  }

  public boolean getUseSsl() {
    return useSsl;
  }

  public void setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
  }

  /**
   * The field defaults to false when the no-argument constructor is used.
   */
  public boolean getEmptyPasswordAllowed() {
    return emptyPasswordAllowed;
  }

  public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
    this.emptyPasswordAllowed = emptyPasswordAllowed;
  }

  public void setAccountsDirectory(String accountsDirectory) {
  }

  @Override
  public String toString() {
    return decodedStrings[1];
  }

  /**
   * A one-character input is XORed here with 0x1b before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1b;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 3 gives 3 % 5 = 3, which selects key 84. XOR with the same key turns each character
    // back.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 48;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 27;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
