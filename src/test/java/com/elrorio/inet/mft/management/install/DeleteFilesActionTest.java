/*
 * Runs the uninstall action through the installer host on a temporary installation directory and
 * checks that it reports success and removes that directory.
 */
package com.elrorio.inet.mft.management.install;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.runtime.installer.InstallerHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteFilesActionTest {

   @Test
   void uninstallDeletesTheWholeInstallationDirectory(@TempDir Path temp) throws Exception {
      Path installation = temp.resolve("installation");
      // A nested directory holding a file means the test needs a recursive delete, not just the
      // removal of an empty folder.
      Files.createDirectories(installation.resolve("conf"));
      Files.write(installation.resolve("conf/manager.conf"), new byte[]{1, 2, 3});
      Files.write(installation.resolve("server.jar"), new byte[]{4});

      assertTrue(new InstallerHost(installation.toFile()).uninstall(new DeleteFilesAction()));
      assertFalse(new File(installation.toString()).exists());
   }
}
