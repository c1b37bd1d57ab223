/*
 * Runs a ServiceOperation for a named service as a long-running task. The constructor resolves the
 * task title from a resource key and wraps the operation. startAndWait calls start and then
 * assertSuccess, and either of them may throw. The title key is unmasked once, when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceTask extends ServiceLongTask {
   /**
    * Unmasked once at class load; each constructor call resolves it to display text through
    * StringResource.
    */
   private static final String titleKey = decodeChars(toCharBuffer(""));

   public ServiceTask(EventContext context, String name) {
      super(context, (new StringResource(context, titleKey)).toString(), new ServiceOperation(context, name));
   }

   public void startAndWait() throws Throwable {
      // start must come before assertSuccess, since assertSuccess checks the outcome of the run
      // begun here.
      this.start();
      this.assertSuccess();
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 4);
      }

      return chars;
   }

   /**
    * Each char is XORed in place with a key chosen by index % 5, for example index 9 uses the
    * fifth key. The input array is overwritten and the result is interned.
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
            key = 27;
            break;
         case 1:
            key = 66;
            break;
         case 2:
            key = 31;
            break;
         case 3:
            key = 19;
            break;
         default:
            key = 4;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }
}
