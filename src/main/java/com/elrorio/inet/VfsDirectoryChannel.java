package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

/**
 * An open directory of the file transfer session: its entries, listed when the
 * client opened it, handed out once to the first request to read it.
 */
public class VfsDirectoryChannel extends BoundEventHandler {

    private final VirtualFile directory;
    /**
     * Not final, because read() clears it so that the listing is handed out only once.
     */
    private FileInfo[] entries;

    public VfsDirectoryChannel(Session session, VirtualFile directory, FileInfo[] entries) {
        super(session);
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(entries);
        this.entries = entries;
    }

    public VirtualFile getDirectory() {
        return directory;
    }

    /**
     * @return the entries not read yet, or <code>null</code> once all were read
     */
    public FileInfo[] read() {
        // The first call returns the whole listing and drops it. Every later call returns null.
        FileInfo[] result = entries;
        entries = null;
        return result;
    }
}
