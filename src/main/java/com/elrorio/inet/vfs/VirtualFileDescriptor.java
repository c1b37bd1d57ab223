package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Data needed to construct a virtual file object.
 */
public abstract class VirtualFileDescriptor {

    private String path;

    private AccessPermissions accessPermissions;

    private boolean secured;

    private boolean denied;

    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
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
     */
    protected VirtualFileDescriptor(
            String path,
            AccessPermissions accessPermissions,
            boolean secured,
            boolean denied) {
        super();

        setPath(path);
        setAccessPermissions(accessPermissions);
        setSecured(secured);
        setDenied(denied);
    }

    /**
     * protected constructor to be used by subclasses. Then need to set all the fields.
     */
    protected VirtualFileDescriptor() {
        super();
    }

    /**
     * Clone constructor
     *
     * @param virtualFileDescriptor the source object to copy from.
     */
    protected VirtualFileDescriptor(VirtualFileDescriptor virtualFileDescriptor) {
        this.path = virtualFileDescriptor.path;
        this.accessPermissions = virtualFileDescriptor.accessPermissions;
        this.secured = virtualFileDescriptor.secured;
        this.denied = virtualFileDescriptor.denied;
    }

    /**
     * Returns the path.
     * 
     * @return Returns the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path.
     * @param path The path to set.
     */
    public void setPath(String path) {
        Assert.notNull(path);

        this.path = path;
    }

    /**
     * Returns the accessPermissions.
     * 
     * @return Returns the accessPermissions.
     */
    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    /**
     * Sets the accessPermissions.
     * @param accessPermissions The permissions to set.
     */
    public void setAccessPermissions(AccessPermissions accessPermissions) {
        Assert.notNull(accessPermissions);

        this.accessPermissions = accessPermissions;
    }

    /**
     * Returns the secured.
     * 
     * @return Returns the secured.
     */
    public boolean isSecured() {
        return secured;
    }

    /**
     * Sets the secured.
     * @param secured The secured to set.
     */
    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    /**
     * Returns the denied.
     * 
     * @return Returns the denied.
     */
    public boolean isDenied() {
        return denied;
    }

    /**
     * Sets the denied.
     * @param denied The denied to set.
     */
    public void setDenied(boolean denied) {
        this.denied = denied;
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

        VirtualFileDescriptor descriptor = (VirtualFileDescriptor)o;

        return path.equals(descriptor.path);
    }

    /**
     * Returns the hash code.
     * 
     * @return the hashCode.
     */
    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /**
     * @return String representation of the object.
     */
    @Override
    public String toString() {

        StringBuilder d = new StringBuilder();

        d.
            append(strings[3]).
            append(path).
            append('\'').
            append(strings[0]).
            append(accessPermissions).
            append(strings[2]).
            append(secured).
            append(strings[1]).
            append(denied).
            append('}');

        return d.toString();
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= '`';
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {'=', 30, 'c', 19, '`'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
