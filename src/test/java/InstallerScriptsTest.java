/*
 * Runs installer scripts by name on an InstallerHost filled with variables or components and
 * checks the Boolean each returns: the server form check and scripts tied to whether the server
 * component is selected.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.install4j.runtime.installer.InstallerHost;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The installer's scripts, called through the stand-in host as the installer calls them. */
class InstallerScriptsTest {

   /**
    * Sets the three server form variables on a new host rooted at the working directory, then
    * calls the form's script with the host and two null arguments and returns its result.
    */
   private static Object checkServerForm(String host, String password, String confirm) throws Exception {
      InstallerHost installer = new InstallerHost(new File("."));
      installer.setVariable("server.host", host);
      installer.setVariable("server.password", password);
      installer.setVariable("server.password.confirm", confirm);
      return installer.callScript("I4jScript_Internal_17", installer, null, null);
   }

   @Test
   void serverFormIsAcceptedOnlyWithHostAndMatchingPasswords() throws Exception {
      // Only a filled host with a filled, matching password pair gives TRUE; an empty host, an
      // empty pair or a differing confirmation each give FALSE.
      assertEquals(Boolean.TRUE, checkServerForm("localhost", "secret", "secret"));
      assertEquals(Boolean.FALSE, checkServerForm("", "secret", "secret"));
      assertEquals(Boolean.FALSE, checkServerForm("localhost", "", ""));
      assertEquals(Boolean.FALSE, checkServerForm("localhost", "secret", "other"));
   }

   @Test
   void serverActionRunsOnlyWhenTheServerComponentIsSelected() throws Exception {
      InstallerHost selected = new InstallerHost(new File("."));
      // An unselected component sits beside the selected server component, so the result depends
      // on picking the server component by its name.
      selected.addInstallationComponent("Console", false);
      selected.addInstallationComponent("ELRORIO Secure FTP Server", true);
      assertEquals(Boolean.TRUE, selected.callScript("I4jScript_Internal_20", selected, null));

      InstallerHost unselected = new InstallerHost(new File("."));
      unselected.addInstallationComponent("ELRORIO Secure FTP Server", false);
      assertEquals(Boolean.FALSE, unselected.callScript("I4jScript_Internal_21", unselected, null));
      // Script 22 is called on a fresh host but given the unselected host as its argument, and
      // must return FALSE.
      assertEquals(Boolean.FALSE, new InstallerHost(new File(".")).callScript("I4jScript_Internal_22", unselected, null));
   }
}
