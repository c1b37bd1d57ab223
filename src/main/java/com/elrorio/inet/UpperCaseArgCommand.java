package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command with string as a parameter. The string is stored uppercased.
 */
public final class UpperCaseArgCommand extends Command {
   public static final String PREFIX = "";
   public static final String SUFFIX = "";

   private final String value;

   /**
    * Creates new <code>UpperCaseArgCommand</code> with specified connection
    *  The argument is uppercased.
    * @param aConnection connection to be used when handling
    * @param aValue string to be uppercased
    */
   public UpperCaseArgCommand(Session aConnection, String aValue) {
      super(aConnection);

      Assert.isValidString(aValue);

      value = aValue.toUpperCase();
   }

   /**
    * Returns uppercased string
    * @return uppercased argument string
    */
   public String getValue() {
      return value;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      return strings[0] + value;
   }

   @Override
   protected void accept(EventHandler visitor) {
      ((UpperCaseVisitor) visitor).visit(this);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x69;
         default:
      break;
      }
      return pChars;
   }
   private static String decodeString(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x7b;
            break;
         case 1:
            pChars[i] ^= 0x16;
            break;
         case 2:
            pChars[i] ^= 0x1;
            break;
         case 3:
            pChars[i] ^= 0x18;
            break;
         default:
            pChars[i] ^= 0x69;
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
