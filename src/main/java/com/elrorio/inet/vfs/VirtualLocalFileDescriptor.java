package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * A file descriptor for local virtual files.
 */
public final class VirtualLocalFileDescriptor extends VirtualFileDescriptor {

    private String realPath;

    private boolean createIfNotExists;

    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        )
    };

    /**
     * @param path for the new virtual file
     * @param accessPermissions for the new virtual file
     * @param secured for the new virtual file - should it be accessed via secure connection
     * @param denied for the new virtual file - should it be denied
     * @param realPath real (local) path
     * @param createIfNotExists if path does not exist, create it as a directory
     */
    public VirtualLocalFileDescriptor(
            String path,
            AccessPermissions accessPermissions,
            boolean secured,
            boolean denied,
            String realPath,
            boolean createIfNotExists) {
        super(path, accessPermissions, secured, denied);

        setRealPath(realPath);
        setCreateIfNotExists(createIfNotExists);
    }

    /**
     * Default secured and denied parameters.
     * @param path for the new virtual file
     * @param accessPermissions for the new virtual file
     * @param realPath real (local) path
     * @param createIfNotExists if path does not exist, create it as a directory
     */
    public VirtualLocalFileDescriptor(
            String path, AccessPermissions accessPermissions, String realPath, boolean createIfNotExists) {
        this(path, accessPermissions, false, false, realPath, createIfNotExists);
    }

    /**
     * Default constructor
     */
    public VirtualLocalFileDescriptor() {
        super();

        createIfNotExists = true;
    }

    /**
     * Clone constructor
     *
     * @param virtualLocalFileDescriptor the source object to copy from.
     */
    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor virtualLocalFileDescriptor) {
        this(
            virtualLocalFileDescriptor.getPath(),
            virtualLocalFileDescriptor.getAccessPermissions(),
            virtualLocalFileDescriptor.isSecured(),
            virtualLocalFileDescriptor.isDenied(),
            virtualLocalFileDescriptor.realPath,
            virtualLocalFileDescriptor.createIfNotExists
        );
    }

    /**
     * Returns the realPath.
     * 
     * @return Returns the realPath.
     */
    public String getRealPath() {
        return realPath;
    }

    /**
     * Sets the realPath.
     * @param realPath The realPath to set.
     */
    public void setRealPath(String realPath) {
        Assert.notNull(realPath);

        this.realPath = realPath;
    }

    /**
     * Returns the name.
     * 
     * @return Returns the name.
     */
    public String getName() {
        return getPath();
    }

    /**
     * Returns the createIfNotExists.
     * 
     * @return Returns the createIfNotExists.
     */
    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    /**
     * Sets the createIfNotExists.
     * @param createIfNotExists The createIfNotExists to set.
     */
    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    /**
     * Equals
     *
     * @param o the object to be compared with.
     * @return true - are equal,
     *         false - are not.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final VirtualLocalFileDescriptor descriptor = (VirtualLocalFileDescriptor)o;

        return realPath.equals(descriptor.realPath);
    }

    /**
     * Returns the hash code.
     * 
     * @return the hashCode.
     */
    @Override
    public int hashCode() {
        return realPath.hashCode();
    }

    /**
     * @return String representation of the object.
     */
    @Override
    public String toString() {
        StringBuilder d = new StringBuilder();

        d.
            append(strings[1]).
            append(realPath).
            append('\'').
            append(strings[0]).
            append(createIfNotExists).
            append(strings[2]).
            append(super.toString());

        return d.toString();
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= '}';
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {'v', 39, ' ', '&', '}'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
