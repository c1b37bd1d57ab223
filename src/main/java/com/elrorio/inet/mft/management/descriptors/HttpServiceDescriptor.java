/*
 * Marks that the HTTP and HTTPS transports are offered and records whether each is allowed. All
 * instances count as equal and share one hash code regardless of their flags. toString returns a
 * fixed description built by decode during class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {
  private boolean httpAllowed;
  private boolean httpsAllowed;
  private static final String description = decode(prepareChars(""));

  public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
    this.setHttpAllowed(httpAllowed);
    this.setHttpsAllowed(httpsAllowed);
  }

  public HttpServiceDescriptor() {
  }

  public boolean getHttpAllowed() {
    return this.httpAllowed;
  }

  public void setHttpAllowed(boolean httpAllowed) {
    this.httpAllowed = httpAllowed;
  }

  public boolean getHttpsAllowed() {
    return this.httpsAllowed;
  }

  public void setHttpsAllowed(boolean httpsAllowed) {
    this.httpsAllowed = httpsAllowed;
  }

  @Override
  public boolean equals(Object o) {
    // Any HttpServiceDescriptor, including a subclass instance, equals any other, whatever the two
    // flags hold.
    return o instanceof HttpServiceDescriptor;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps hashCode consistent with equals, which treats all instances as equal.
    return HttpServiceDescriptor.class.hashCode();
  }

  @Override
  public String toString() {
    return description;
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 112);
    }
    return chars;
  }

  // Reverses the XOR masking of the embedded string constants.
  private static String decode(char[] chars) {
    int len = chars.length;
    // Masks each char in place with a key chosen by i % 5. prepareChars has already pre-masked a
    // lone char with the index-4 key.
    for(int i = 0; i < len; ++i) {
      switch(i % 5) {
        case 0:
          chars[i] = (char)(chars[i] ^ 51);
          break;
        case 1:
          chars[i] = (char)(chars[i] ^ 82);
          break;
        case 2:
          chars[i] = (char)(chars[i] ^ 57);
          break;
        case 3:
          chars[i] = (char)(chars[i] ^ 53);
          break;
        default:
          chars[i] = (char)(chars[i] ^ 112);
      }
    }
    return (new String(chars)).intern();
  }
}
