// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. Base of the installation actions. Called members only.
package com.install4j.api.actions;

public abstract class AbstractInstallAction implements InstallAction {
}
