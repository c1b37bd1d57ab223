/*
 * A command without arguments whose text is its name plus a fixed label followed by the inherited
 * sequenceNumber. It dispatches to a SimpleVisitor. Both strings come from a table built at class
 * load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command without arguments.
 */
public final class SimpleCommand extends CommandBase {
   /**
    * Creates new <code>SimpleCommand</code> with specified session to be handled by.
    * @param aConnection session to be handled by.
    */
   public SimpleCommand(Session aConnection) {
      super(aConnection);
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      // Joins strings[0] to the sequence number; for sequence 3 the result is strings[0] followed
      // by "3".
      return strings[0] + sequenceNumber;
   }

   /**
    * Casts the visitor to SimpleVisitor, so any other handler type fails with ClassCastException.
    */
   @Override
   protected void accept(EventHandler visitor) {
      ((SimpleVisitor) visitor).visit(this);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x41;
         default:
      break;
      }
      return pChars;
   }
   /**
    * XORs characters in place, choosing one of five keys by index modulo five, then interns the
    * result.
    */
   private static String decodeString(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x5;
            break;
         case 1:
            pChars[i] ^= 0x17;
            break;
         case 2:
            pChars[i] ^= 0x40;
            break;
         case 3:
            pChars[i] ^= 0x32;
            break;
         default:
            pChars[i] ^= 0x41;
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
