package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class WebDavServiceAdapter implements WebDavService.Importer, WebDavService.Exporter {

  private final WebDavConfiguration configuration;
  private final WebDavServiceDescriptor descriptor;
  private static final String logoKey;


  public static WebDavServiceAdapter create(WebDavConfiguration configuration, WebDavServiceDescriptor description) {
    Assert.notNull(configuration);
    Assert.notNull(description);
    return new WebDavServiceAdapter(configuration, description);
  }


  public static WebDavServiceAdapter createDefault() {
    return new WebDavServiceAdapter(null, new WebDavServiceDescriptor());
  }


  private WebDavServiceAdapter(WebDavConfiguration configuration, WebDavServiceDescriptor descriptor) {
    this.configuration = configuration;
    this.descriptor = descriptor;
  }

  public WebDavServiceDescriptor getDescriptor() {
    return descriptor;
  }


  public boolean getHttpAllowed() {
    return descriptor.getHttpAllowed();
  }

  public void setHttpAllowed(boolean b) {
    descriptor.setHttpAllowed(b);
  }


  public boolean getHttpsAllowed() {
    return descriptor.getHttpsAllowed();
  }

  public void setHttpsAllowed(boolean b) {
    descriptor.setHttpsAllowed(b);
  }


  public boolean getAppletAllowed() {
    return configuration.getAppletAllowed();
  }


  public void setAppletAllowed(boolean b) {
    // read-only here
  }


  public String getRedirectionUrl() {
    return configuration.getRedirectionUrl();
  }

  public void setRedirectionUrl(String s) {
    // read-only here
  }

  public boolean getShowLoginInfo() {
    return configuration.getShowLoginInfo();
  }

  public void setShowLoginInfo(boolean b) {
    // read-only here
  }

  public boolean getShowAccountLink() {
    return configuration.getShowAccountLink();
  }

  public void setShowAccountLink(boolean b) {
    // read-only here
  }


  public Map getLanguages() {
    boolean shortCircuit = AbstractServiceHandler.shortCircuit;
    Map languages = new HashMap();
    TaggedProperties[] properties = configuration.getLanguages();
    int i = 0;
    while (i < properties.length) {
      TaggedProperties p = properties[i];
      languages.put(p.getTag(), p);
      i++;
      if (shortCircuit) {
        break;
      }
    }
    return languages;
  }


  public Map getIcons() {
    Map icons = new HashMap();
    icons.put(logoKey, configuration.getLogoBytes());
    return icons;
  }

  static {
    logoKey = decodeString(decodeChars(""));
  }

  private static char[] decodeChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] = (char) (arr[0] ^ 6);
    }
    return arr;
  }

  // XOR with a repeating five-character key
  private static String decodeString(char[] arr) {
    int l = arr.length;
    for (int i = 0; i < l; i++) {
      arr[i] = (char) (arr[i] ^ ("\u0016K?Q\u0006"
        .charAt(i % 5)));
    }
    return new String(arr).intern();
  }

  
}
