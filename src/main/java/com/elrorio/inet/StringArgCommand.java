/*
 * A command carrying one non-null string argument. Its parameter text is a fixed label joined to
 * the argument, and it dispatches to a CommandVisitor. The name and the label come from a string
 * table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command with string as a parameter.
 */
public final class StringArgCommand extends Command {
   /**
    * Checked with Assert.notNull in the constructor and kept unchanged, so an empty string is
    * stored as given.
    */
   private final String argument;

   /**
    * Creates new command with specified session and command's argument
    * @param aConnection handled connection
    * @param aArgument command's argument
    */
   public StringArgCommand(Session aConnection, String aArgument) {
      super(aConnection);

      Assert.notNull(aArgument);

      argument = aArgument;
   }

   /**
    * Returns the command's argument
    * @return command's argument
    */
   public String getArgument() {
      return argument;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // An argument of "abc" gives strings[1] immediately followed by "abc"; no separator is added
      // beyond what strings[1] holds.
      return strings[1] + argument;
   }

   /**
    * Casts the visitor to CommandVisitor, so any other handler type fails with ClassCastException.
    */
   @Override
   protected void accept(EventHandler visitor) {
      ((CommandVisitor) visitor).visit(this);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x75;
         default:
      break;
      }
      return pChars;
   }
   /**
    * XORs characters in place, using one of five keys chosen by index modulo five, then interns
    * the string.
    */
   private static String decodeString(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x9;
            break;
         case 1:
            pChars[i] ^= 0x2b;
            break;
         case 2:
            pChars[i] ^= 0x42;
            break;
         case 3:
            pChars[i] ^= 0x1c;
            break;
         default:
            pChars[i] ^= 0x75;
            break;
         }
      }
      return new String(pChars).intern();
   }
   static
   {
      strings = new String[] {
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };
   }
}
