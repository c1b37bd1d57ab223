// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. A component the user may select for installation. Called members only.
package com.install4j.api.context;

public interface InstallationComponentSetup {

    String getName();

    boolean isSelected();
}
