/*
 * Uninstall action that removes the whole installation directory: it schedules the directory for
 * deletion at JVM exit, then deletes it through FileTools.delete with true as the second argument,
 * and always returns true.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.Event;

import java.io.File;

public final class DeleteFilesAction extends AbstractUninstallAction {

   public boolean uninstall(UninstallerContext context) throws UserCanceledException {
      int enforceAsserts = SleepAction.counter;
      File installationDirectory = context.getInstallationDirectory();
      installationDirectory.deleteOnExit();
      FileTools.delete(installationDirectory, true);
      if (Event.counter != 0) SleepAction.counter = ++enforceAsserts;
      return true;
   }
}
