package com.elrorio.inet.mft.audit.logging;

import java.io.File;

/**
 * When a file log starts a new file, and under which name.
 */
public interface RotationPolicy2 {

    String getDirectory();

    File currentFile();

    /**
     * True when the given file is done and a new one should be started.
     */
    boolean isRotationDue(File file);
}
