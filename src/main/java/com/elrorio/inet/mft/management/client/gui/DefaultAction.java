/*
 * Cell renderer that hands ClassCellRenderer a title key, which is built once when the class is
 * initialized.
 */
package com.elrorio.inet.mft.management.client.gui;

public class DefaultAction extends ClassCellRenderer {

  public DefaultAction() {
    // titleKey is declared further down, but as a static field it is set during class
    // initialization, before any constructor runs.
    super(titleKey);
  }

  private static char[] xorChars(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 99);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decode(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 6;
        break; 
      case 1: 
        j = 114;
        break; 
      case 2: 
        j = 116;
        break; 
      case 3: 
        j = 82;
        break; 
      default: 
        j = 99;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    // Interning makes equal keys share one pooled String instance.
    return (new String(ach)).intern();
  }

  private static final String titleKey = decode(xorChars(""));
}
