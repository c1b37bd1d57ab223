package com.elrorio.inet.transfer;

import com.elrorio.inet.FileJob;

import java.io.File;

/**
 * State of a file copy run that message handlers update: the current local file and the
 * message to answer with.
 */
public class Result {

    private File file;

    private FileJob provider;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setProvider(FileJob provider) {
        this.provider = provider;
    }
}
