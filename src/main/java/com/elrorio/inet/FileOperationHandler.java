/*
 * Handles DirectoryEntry jobs. After checkType, it replaces the result's file with that file's
 * parent directory and sets the inherited defaultProvider on the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.Result;

import java.io.IOException;

public final class FileOperationHandler extends AbstractMessageHandler {

    @Override
    public Class getType() {
        return DirectoryEntry.class;
    }

    @Override
    public void write(FileJob job, Result result) throws IOException {
        checkType(job);
        // File.getParentFile returns null for a path with no parent, and that value is passed on
        // unchanged.
        result.setFile(result.getFile().getParentFile());
        result.setProvider(defaultProvider);
    }

}
