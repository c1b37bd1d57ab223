/*
 * Row adapter over an FtpResourceDescriptor: each getter forwards to the descriptor and turns the
 * value into a display string where needed, while getResourceDescriptor hands back the wrapped
 * descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceRow implements RowDescriptor {

  private final FtpResourceDescriptor descriptor;

  public FtpResourceRow(FtpResourceDescriptor desc) {
    // A null descriptor is rejected here, so every getter can call it without a null check.
    Assert.notNull(desc);
    descriptor = desc;
  }

  public String getName() {
    return descriptor.getName();
  }

  public String getHost() {
    return descriptor.getHost();
  }

  public String getPort() {
    // The int port is formatted in decimal, e.g. 21 becomes "21".
    return Integer.toString(descriptor.getPort());
  }

  public String getConnectionType() {
    return descriptor.getConnectionType();
  }

  public String getUsername() {
    return descriptor.getUsername();
  }

  public String getPassiveLabel() {
    // Passive connections show the shared passiveText label; active ones get an empty label.
    return descriptor.getPassive()
        ? passiveText : "";
  }
  
  public ResourceDescriptor getResourceDescriptor() {
    // Returns the wrapped instance itself, not a copy.
    return descriptor;
  }
  
  private static char[] decodeChars(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 48);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeString(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 92;
        break; 
      case 1: 
        j = 83;
        break; 
      case 2: 
        j = 40;
        break; 
      case 3: 
        j = 116;
        break; 
      default: 
        j = 48;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
  private static final String passiveText = decodeString(decodeChars(""));
  
}
