// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. An action the host runs during uninstallation. Called members only.
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface UninstallAction {

    boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
