/*
 * Describes an LDAP directory search setup: server address, user DN and search user DN, password,
 * base DN, filter, account template, an optional hasher class and an SSL flag. The full
 * constructor passes every value through its setter. The copy constructor runs that same path with
 * another instance's raw fields, and the no-argument constructor leaves the fields unset. Getters
 * map unset strings to an empty string and an unset port to 389, while getSearchUserDN falls back
 * to the user DN. getHasher turns the stored class name into a Hasher instance by reflection on
 * each call.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

  /**
   * This single decoded string serves only as the toString result.
   */
  private static final String decodedString = decodeString(encodedToChars(""));

  public static final int DEFAULT_PORT = 389;

  private String host;
  private int port;
  private String userDN;
  private String searchUserDN;
  private String password;
  private String baseDN;
  private String filter;
  private String accountTemplate;
  private String hasherClassName;
  private boolean useSsl;

  public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String searchUserDN, String password, String baseDN, String filter, String accountTemplate, String hasherClassName, boolean useSsl) {
    setHost(host);
    setPort(port);
    setUserDN(userDN);
    setSearchUserDN(searchUserDN);
    setPassword(password);
    setBaseDN(baseDN);
    setFilter(filter);
    setAccountTemplate(accountTemplate);
    setHasherClassName(hasherClassName);
    setUseSsl(useSsl);
  }

  /**
   * Reads the other instance's fields directly, not through its getters, so defaults such as 389
   * or an empty string are not substituted. Every setter check runs again on the copied values.
   */
  public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor ldapAuthServiceDescriptor) {
    this(
      ldapAuthServiceDescriptor.host,
      ldapAuthServiceDescriptor.port,
      ldapAuthServiceDescriptor.userDN,
      ldapAuthServiceDescriptor.searchUserDN, ldapAuthServiceDescriptor.password,
      ldapAuthServiceDescriptor.baseDN,
      ldapAuthServiceDescriptor.filter, ldapAuthServiceDescriptor.accountTemplate,
      ldapAuthServiceDescriptor.hasherClassName,
      ldapAuthServiceDescriptor.useSsl);
  }

  public LDAPAuthenticationServiceDescriptor() {
  }

  public String getHost() {
    return host != null ? host : "";
  }

  public void setHost(String host) {
    Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    // Zero means unset: an instance made with the no-argument constructor reports 389.
    return port > 0 ? port : DEFAULT_PORT;
  }

  public void setPort(int port) {
    // The allowed range is decided by Assert.isValidPort, not by a bound written here.
    Assert.isValidPort(port);
    this.port = port;
  }

  public String getUserDN() {
    return userDN != null ? userDN : "";
  }

  public void setUserDN(String userDN) {
    Assert.notNull(userDN);
    this.userDN = userDN;
  }

  public String getSearchUserDN() {
    // When no search DN is set, this returns the raw userDN field rather than getUserDN, so the
    // empty-string default of getUserDN does not apply here.
    return searchUserDN != null ? searchUserDN : userDN;
  }

  public void setSearchUserDN(String searchUserDN) {
    Assert.notNull(searchUserDN);
    this.searchUserDN = searchUserDN;
  }

  public String getPassword() {
    return password != null ? password : "";
  }

  public void setPassword(String password) {
    // Only null is rejected; an empty password is stored.
    Assert.notNull(password);
    this.password = password;
  }

  public String getBaseDN() {
    return baseDN != null ? baseDN : "";
  }

  public void setBaseDN(String baseDN) {
    Assert.notNull(baseDN);
    this.baseDN = baseDN;
  }

  public String getFilter() {
    return filter != null ? filter : "";
  }

  public void setFilter(String filter) {
    Assert.notNull(filter);
    this.filter = filter;
  }

  public String getAccountTemplate() {
    // Returned as stored, with no substitute, unlike the other string getters.
    return accountTemplate;
  }

  public void setAccountTemplate(String accountTemplate) {
    this.accountTemplate = accountTemplate;
  }

  public String getHasherClassName() {
    return hasherClassName != null ? hasherClassName : "";
  }

  public void setHasherClassName(String hasherClassName) {
    // No check is made; a null or empty name leads getHasher to return null.
    this.hasherClassName = hasherClassName;
  }

  public Hasher getHasher() throws Exception {

    // Returns null when StringTools.isValidString rejects the name. Otherwise it loads the class
    // with Class.forName and builds a new instance through its no-argument constructor on every
    // call, then casts it to Hasher. A load, instantiation or cast failure reaches the caller as
    // an exception.
    return StringTools.isValidString(hasherClassName) ? (Hasher)Class.forName(hasherClassName).newInstance() : null;
  }

  public boolean getUseSsl() {
    return useSsl;
  }

  public void setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
  }

  public void setAccountsDirectory(String accountsDirectory) {
  }

  @Override
  public String toString() {
    return decodedString;
  }

  /**
   * A one-character input is XORed here with 0x2f before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2f;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 8 gives 8 % 5 = 3, which selects key 79.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 40;
          break;
        case 2:
          key = 94;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
