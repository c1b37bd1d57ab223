package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Message of the file copy protocol that opens a directory.
 */
public final class DirectoryHeader implements FileJob
{
    private final String path;

    /**
     * A null path is rejected; the path is stored unchanged.
     */
    public DirectoryHeader(String path)
    {
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }
}
