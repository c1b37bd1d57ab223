/*
 * Removes the selected rule from an IP access rule table after the user confirms. The action reads
 * the selected row, copies the model's rules, takes that row out of the copy and shows a
 * confirmation built from the removed rule's address mask; only on a positive answer is the
 * shortened array written back to the model. All its strings are unmasked once, when the class is
 * initialised.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteIPRuleAction extends ContextAction {
   /**
    * Initialised at its declaration, while the other three strings are set in the static block at
    * the end; both happen during class initialisation, before any constructor runs.
    */
   private static final String confirmTitle = decodeChars(toCharBuffer(""));
   private static final String name;
   private static final String confirmMessage;
   private static final String tooltip;
   private JTable table;

   public DeleteIPRuleAction(EventContext context, JTable table) {
      super(context, name, tooltip);
      Assert.notNull(table);
      this.table = table;
   }

   public void actionPerformed(ActionEvent event) {
      int selectedRow = this.table.getSelectedRow();
      // -1 means no row is selected, in which case nothing happens.
      if (selectedRow != -1) {
         // The cast requires the table's model to be the rule model itself, and the selected view
         // row is used directly as the index into its rules.
         IPAccessRuleTableModel model = (IPAccessRuleTableModel)this.table.getModel();
         // Arrays.asList gives a fixed-size list whose remove would throw, so the rules are copied
         // into an ArrayList first.
         List rules = new ArrayList(Arrays.asList(model.getRules()));
         // The removal affects only the copy, so a declined confirmation leaves the model
         // unchanged. With rules [A, B, C] and row 1 selected, B's mask is shown and, on
         // confirmation, the model receives [A, C].
         if (this.confirmDelete((IPAccessRule)rules.remove(selectedRow))) {
            model.setRules((IPAccessRule[])((IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()])));
         }

      }
   }

   private boolean confirmDelete(IPAccessRule rule) {
      return (new Confirmation(this.context, confirmTitle, confirmMessage)).show(rule.getAddressMask());
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 99);
      }

      return chars;
   }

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
            key = 108;
            break;
         case 1:
            key = 124;
            break;
         case 2:
            key = 60;
            break;
         case 3:
            key = 107;
            break;
         default:
            key = 99;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }

   static {
      // The order of these assignments does not matter; each one unmasks its own literal.
      tooltip = decodeChars(toCharBuffer(""));
      name = decodeChars(toCharBuffer(""));
      confirmMessage = decodeChars(toCharBuffer(""));
   }
}
