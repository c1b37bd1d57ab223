// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. A screen of the installer. Called members only.
package com.install4j.api.screens;

public interface InstallerScreen {
}
