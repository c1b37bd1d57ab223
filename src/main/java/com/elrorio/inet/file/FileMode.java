package com.elrorio.inet.file;

import com.elrorio.inet.model.PermissionDigit;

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

    /** The owner's digit (read, write, execute bits). */
    public PermissionDigit getOwner() {
        // For 0754: owner 7, group 5, other 4. The & 7 drops the bits above each digit, such as
        // the type bits.
        return new PermissionDigit(value >> 6 & 7);
    }

    /** The group's digit. */
    public PermissionDigit getGroup() {
        return new PermissionDigit(value >> 3 & 7);
    }

    /** The others' digit. */
    public PermissionDigit getOther() {
        return new PermissionDigit(value & 7);
    }
}
