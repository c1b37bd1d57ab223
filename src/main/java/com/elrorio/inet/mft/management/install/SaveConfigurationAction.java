/*
 * Installer action that reads host, port and password from installer variables, builds a
 * ManagerConfiguration and writes it to two files in the installation directory, asking before
 * replacing either one that already exists. The manager file gets timeout 600000, and the timeout
 * drops to 300000 only when the client file is about to be written. Declining the first overwrite
 * does not stop the second file from being handled. Any throwable, including a
 * UserCanceledException raised during confirmation, shows its message and makes install return
 * false.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {

   private static final String MANAGER_CONFIG_FILE = xorDecode(xorChars(""));
   private static final String CLIENT_CONFIG_FILE = xorDecode(xorChars(""));

   private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
   private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

   private static final String[] decodedStrings;

   static {
      String[] decoded = new String[5];
      decoded[0] = xorDecode(xorChars(""));
      decoded[1] = xorDecode(xorChars(""));
      decoded[2] = xorDecode(xorChars(""));
      decoded[3] = xorDecode(xorChars(""));
      decoded[4] = xorDecode(xorChars(""));
      decodedStrings = decoded;
   }

   public boolean install(InstallerContext context) throws UserCanceledException {
      try {
         String host = (String) context.getVariable(decodedStrings[1]);
         // The unboxing cast throws NullPointerException if the variable is unset and
         // ClassCastException if it holds another type; the catch below reports both.
         int port = (Integer) context.getVariable(decodedStrings[0]);
         String password = (String) context.getVariable(decodedStrings[2]);
         ManagerConfiguration configuration = new ManagerConfiguration(host, port, password, DEFAULT_MANAGER_TIMEOUT, false);
         File managerFile = new File(context.getInstallationDirectory(), MANAGER_CONFIG_FILE);
         // Because of short-circuiting, the confirmation appears only when the file already
         // exists. If the user declines, the existing file stays untouched.
         if (!managerFile.exists() || confirmFileOverwriting(managerFile)) {
            new ManagerConfigurationFile(managerFile.getAbsolutePath(), null).write(configuration);
         }
         File clientFile = new File(context.getInstallationDirectory(), CLIENT_CONFIG_FILE);
         if (!clientFile.exists() || confirmFileOverwriting(clientFile)) {
            // The timeout is lowered inside this branch, after the manager file has been written
            // with 600000.
            configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(clientFile.getAbsolutePath(), null).write(configuration);
         }
         return true;
      } catch (Throwable e) {
         Util.showErrorMessage(e.getMessage());
         return false;
      }
   }

   private boolean confirmFileOverwriting(File file) throws UserCanceledException {
      // The parent is null, the title is decodedStrings[3], and the text is the absolute path
      // followed by decodedStrings[4]. The method returns whatever show() returns.
      return new Confirmation(null, decodedStrings[3], file.getAbsolutePath() + decodedStrings[4]).show();
   }

   // First step of string decoding: single-character strings get an extra XOR.
   private static char[] xorChars(String value) {
      char[] result = value.toCharArray();
      // Together with the 0x30 applied at index 0 in xorDecode, a one-character input ends up
      // XORed with 0x07 ^ 0x30 = 0x37.
      if (result.length == 1) {
         result[0] ^= 0x7;
      }
      return result;
   }

   // Second step of string decoding: XOR with a repeating five-value key.
   private static String xorDecode(char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= ((i % 5 == 0)
                 ? 0x30
                 : (i % 5 == 1)
                 ? 0x5b
                 : (i % 5 == 2)
                 ? 0x23
                 : (i % 5 == 3)
                 ? 0x77
                 : 0x7);
      }
      return new String(chars).intern();
   }
}
