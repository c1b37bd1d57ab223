/*
 * Holds the settings of the web transfer interface: language property sets, logo image,
 * auto-logout timeout, redirection URL, several display switches and a connection timeout. Values
 * arrive through the checked setters, through a copy constructor, or as defaults from the
 * no-argument constructor. correctLanguages fills gaps in each language set from a reference set,
 * changing those property objects in place. decode and prepareChars build the constants during
 * class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class HttpConfiguration implements Configuration {
  /**
   * The no-argument constructor assigns this same value to connectionTimeout.
   */
  public static final int DEFAULT_TIMEOUT = 600000;
  public static final String LOGO_PIC = decode(prepareChars(""));
  private static final String message = decode(prepareChars(""));
  private TaggedProperties[] languages;
  private ByteArrayShell logo;
  private AutoLogoutTimeout autoLogoutTimeout;
  private boolean showButtonsShortcuts;
  private String redirectionUrl;
  private boolean showLoginInfo;
  private boolean showAccountLink;
  private long connectionTimeout;
  private boolean showTransferType;

  /**
   * The setters require non-null languages, logo and redirection URL, and a timeout above zero.
   */
  public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo, AutoLogoutTimeout autoLogoutTimeout, boolean showButtonsShortcuts, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink, long connectionTimeout, boolean showTransferType) {
    this.setLanguages(languages);
    this.setLogo(logo);
    this.setAutoLogoutTimeout(autoLogoutTimeout);
    this.setShowButtonsShortcuts(showButtonsShortcuts);
    this.setRedirectionUrl(redirectionUrl);
    this.setShowLoginInfo(showLoginInfo);
    this.setShowAccountLink(showAccountLink);
    this.setConnectionTimeout(connectionTimeout);
    this.setShowTransferType(showTransferType);
  }

  public HttpConfiguration(HttpConfiguration configuration) {
    // The languages array is passed by reference. The logo is rebuilt from getLogoBytes, which
    // yields an empty array when the source has no logo, so setLogo's null check still passes.
    this(configuration.getLanguages(), new ByteArrayShell(configuration.getLogoBytes()), configuration.getAutoLogoutTimeout(), configuration.getShowButtonsShortcuts(), configuration.getRedirectionUrl(), configuration.getShowLoginInfo(), configuration.getShowAccountLink(), configuration.getConnectionTimeout(), configuration.getShowTransferType());
  }

  /**
   * Four display flags default to true and the timeout to 600000. Languages, logo, redirection URL
   * and autoLogoutTimeout stay null.
   */
  public HttpConfiguration() {
    this.showButtonsShortcuts = true;
    this.showLoginInfo = true;
    this.showAccountLink = true;
    this.connectionTimeout = 600000L;
    this.showTransferType = true;
  }

  public TaggedProperties[] getLanguages() {
    // Returns a new empty array on each call while languages is unset.
    return this.languages != null ? this.languages : new TaggedProperties[0];
  }

  public void setLanguages(TaggedProperties[] languages) {
    Assert.notNull(languages);
    this.languages = languages;
  }

  public ByteArrayShell getLogo() {
    return this.logo;
  }

  public byte[] getLogoBytes() {
    // getLogo can return null, but this method always returns an array, empty when no logo is set.
    return this.logo != null ? this.logo.toByteArray() : new byte[0];
  }

  public void setLogo(ByteArrayShell logo) {
    Assert.notNull(logo);
    this.logo = logo;
  }

  public AutoLogoutTimeout getAutoLogoutTimeout() {
    return this.autoLogoutTimeout;
  }

  public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
    this.autoLogoutTimeout = autoLogoutTimeout;
  }

  public boolean getShowButtonsShortcuts() {
    return this.showButtonsShortcuts;
  }

  public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
    this.showButtonsShortcuts = showButtonsShortcuts;
  }

  public String getRedirectionUrl() {
    return this.redirectionUrl != null ? this.redirectionUrl : "";
  }

  public void setRedirectionUrl(String redirectionUrl) {
    Assert.notNull(redirectionUrl);
    this.redirectionUrl = redirectionUrl;
  }

  public boolean getShowLoginInfo() {
    return this.showLoginInfo;
  }

  public void setShowLoginInfo(boolean showLoginInfo) {
    this.showLoginInfo = showLoginInfo;
  }

  public boolean getShowAccountLink() {
    return this.showAccountLink;
  }

  public void setShowAccountLink(boolean showAccountLink) {
    this.showAccountLink = showAccountLink;
  }

  public long getConnectionTimeout() {
    return this.connectionTimeout;
  }

  public void setConnectionTimeout(long connectionTimeout) {
    // The timeout must be strictly positive, unlike the FTP timeouts, which accept zero.
    Assert.greater(connectionTimeout, 0L, message);
    this.connectionTimeout = connectionTimeout;
  }

  public boolean getShowTransferType() {
    return this.showTransferType;
  }

  public void setShowTransferType(boolean showTransferType) {
    this.showTransferType = showTransferType;
  }

  // Copies every key missing from a language out of the reference properties.
  public void correctLanguages(TaggedProperties standardLanguage) {
    // Requires languages to be set, because the loop reads the field directly and the no-argument
    // constructor leaves it null. The array is shared with any copy made by the copy constructor,
    // so both configurations see the added keys.
    Set initKeys = standardLanguage.keySet();

    for(int i = 0; i < this.languages.length; ++i) {
      TaggedProperties language = this.languages[i];

      for(Object next : Algorithms.difference(initKeys.iterator(), language.keySet(), new Equal())) {
        // Existing entries keep their values; only absent keys are added. For example, reference
        // keys {a, b, c} and a language holding {a} receive b and c.
        language.put(next, standardLanguage.get(next));
      }
    }

  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 10);
    }
    return chars;
  }

  // Reverses the XOR masking of the embedded string constants.
  private static String decode(char[] chars) {
    int len = chars.length;
    int i = 0;

    // elementData aliases chars, so new String below reads the unmasked result. Keys cycle by i %
    // 5.
    for(char[] elementData = chars; i < len; ++i) {
      switch(i % 5) {
        case 0:
          elementData[i] = (char)(elementData[i] ^ 13);
          break;
        case 1:
          elementData[i] = (char)(elementData[i] ^ 104);
          break;
        case 2:
          elementData[i] = (char)(elementData[i] ^ 105);
          break;
        case 3:
          elementData[i] = (char)(elementData[i] ^ 11);
          break;
        default:
          elementData[i] = (char)(elementData[i] ^ 10);
      }
    }

    return (new String(chars)).intern();
  }
}
