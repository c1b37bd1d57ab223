/*
 * Holds the verbose-logging flag and can derive a new configuration from an old one plus a map of
 * changes. The delta constructor first copies the old flag and then overrides it only when the map
 * holds a value under the VERBOSE key, so a missing key keeps the old value.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {

  /**
   * Used as the lookup key for delta maps. Its value is computed at class load through the two
   * static helpers below.
   */
  public static final String VERBOSE = decodeString(encodedToChars(""));
 
  private boolean verbose;

  public LogConfiguration(boolean anVerbose) {
    setVerbose(anVerbose);
  }       
  
  public LogConfiguration(LogConfiguration anOld) {
    this(anOld.getVerbose());
  }
  
  public LogConfiguration(LogConfiguration anOld, Map anDelta) {
    this(anOld);
    // A null map yields an exact copy of the old flag.
    if (anDelta == null) {
      return;
    }
    
    // The cast requires a Boolean; a value of another type raises ClassCastException. A missing
    // key or a null value leaves the copied flag unchanged.
    Boolean verbose = (Boolean)anDelta.get(VERBOSE);
    if (verbose != null) {      
      setVerbose(verbose.booleanValue());
    }
  }

  public LogConfiguration() {
  }

  public boolean getVerbose() {
    return verbose;
  }

  public void setVerbose(boolean anVerbose) {
    verbose = anVerbose;
  }

  /**
   * A one-character input is XORed here with 0x46 before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x46;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 2 gives 2 % 5 = 2, which selects key 34.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 45;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 70;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
