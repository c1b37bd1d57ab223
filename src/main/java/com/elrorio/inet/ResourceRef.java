package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The header of a file in the file copy protocol: its name and length.
 * {@link UploadRequestCodec} writes and reads it.
 */
public final class ResourceRef implements FileJob {

    private final String name;
    private final long length;

    /**
     * Creates the header.
     * @param name the name of the file
     * @param length the length of the file
     */
    public ResourceRef(String name, long length) {
        // The name must not be null. The length is kept as given: nothing checks its sign or
        // compares it with a file.
        Assert.notNull(name);
        this.name = name;
        this.length = length;
    }

    /**
     * Returns the name of the file.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the length of the file.
     * @return the length in bytes
     */
    public long getLength() {
        return length;
    }
}
