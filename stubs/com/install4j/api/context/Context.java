// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. The context the host hands to scripts and actions. Called members only.
package com.install4j.api.context;

import java.io.File;

public interface Context {

    Object getVariable(String name);

    File getInstallationDirectory();
}
