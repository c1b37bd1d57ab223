/*
 * Action that, when performed, calls discardChanges on the LogServicesPanel it was built with. Its
 * two strings are unmasked once when the class loads and are passed to ContextAction in reverse
 * index order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunAction extends ContextAction {
   private final LogServicesPanel panel;
   /**
    * Index 1 is passed as the first text argument of ContextAction and index 0 as the second.
    */
   private static final String[] labels = new String[]{decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))};

   public RunAction(EventContext context, LogServicesPanel panel) {
      super(context, labels[1], labels[0]);
      // A null panel is rejected at construction, so actionPerformed can call the panel without a
      // check.
      Assert.notNull(panel);
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      this.panel.discardChanges();
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 81);
      }

      return chars;
   }

   /**
    * Each char is XORed in place with a key chosen by index % 5, so positions 1 and 6 share a key.
    * The input array is overwritten and the result is interned.
    */
   private static String decodeChars(char[] chars) {
      char[] buffer = chars;
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char[] target = buffer;
         int position = index;
         char current = buffer[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 41;
            break;
         case 1:
            key = 37;
            break;
         case 2:
            key = 12;
            break;
         case 3:
            key = 80;
            break;
         default:
            key = 81;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }
}
