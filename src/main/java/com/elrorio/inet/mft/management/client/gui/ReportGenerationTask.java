/*
 * Runs report generation for a named service as a long-running task. The constructor resolves the
 * task title from a resource key and wraps a ReportGenerationOperation built from the context, the
 * name and the report. perform calls start and then assertSuccess, and either of them may throw.
 * The title key is unmasked once, when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportGenerationOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ReportGenerationTask extends ServiceLongTask {
   /**
    * Unmasked once at class load; each constructor call then resolves it to display text through
    * StringResource.
    */
   private static final String titleKey = decodeChars(toCharBuffer(""));

   public ReportGenerationTask(EventContext context, String name, Report report) {
      super(context, (new StringResource(context, titleKey)).toString(), new ReportGenerationOperation(context, name, report));
   }

   public void perform() throws Throwable {
      // start must come before assertSuccess, since assertSuccess checks the outcome of the run
      // begun here.
      this.start();
      this.assertSuccess();
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 6);
      }

      return chars;
   }

   /**
    * Each char is XORed in place with a key chosen by index % 5, for example index 3 uses the
    * fourth key. The input array is overwritten and the result is interned.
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
            key = 53;
            break;
         case 1:
            key = 79;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 8;
            break;
         default:
            key = 6;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }
}
