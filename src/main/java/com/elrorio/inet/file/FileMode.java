package com.elrorio.inet.file;

/**
 * The permission bits of a remote file, as the file transfer protocol
 * carries them.
 */
public class FileMode {

    private final int value;

    /**
     * Creates the mode.
     * @param value the permission bits
     */
    public FileMode(int value) {
        this.value = value;
    }

    /**
     * Returns the permission bits.
     * @return the bits
     */
    public int getValue() {
        return value;
    }
}
