package com.elrorio.util;

import java.io.File;

/**
 * Data class representing file attributes. File listing commands like FTP <code>LIST</code>
 * typically return the type of data encoded in this class so that it can be easily
 * processed.
 */
public final class FileInfo
{
    /** Constant for file types representing a directory. */
    public static final char DIRECTORY = 'd';

    /** Constant for file types representing a regular data file. */
    public static final char REGULAR = '-';

    private static final int DIRECTORY_LINKS = 3;
    private static final int FILE_LINKS = 1;

    private String name;
    private char type;
    private int inode;
    private long length;
    private String user;
    private String group;
    private long modificationTime;
    private boolean readable, writable;
    private boolean canUpdatePermissions;
    private static final String lengthErrorPrefix = decodeString(decodeChars(""));

    /**
     * Creates an empty file information object.
     */
    public FileInfo()
    {
    }

    /**
     * Creates a file information object populated with information from the specified
     * file.
     *
     * @param file file to turn into a file informatino object.
     */
    public FileInfo(File file)
    {
        setName(file.getName());
        setType(file.isDirectory() ? DIRECTORY : REGULAR);
        setInode(file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS);
        setLength(file.length());
        setUser("");
        setGroup("");
        setModificationTime(file.lastModified());
        setReadable(file.canRead());
        setWritable(file.canWrite());
        setCanUpdatePermissions(true);
    }

    /**
     * Returns the name of the file represented by this object.
     *
     * @return the name of the file.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the file represented by this object.
     *
     * @param name name of the file.
     */
    public void setName(String name)
    {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns the type of the file represented by this object.
     *
     * @return the type of the file.
     */
    public char getType()
    {
        return type;
    }

    /**
     * Sets the type of the file represented by this object. Valid values are {@link #DIRECTORY}
     * and {@link #REGULAR}.
     *
     * @param type type of the file.
     */
    public void setType(char type)
    {
        this.type = type;
    }

    /**
     * Returns the number of links of the file represented by this object.
     *
     * @return the number of links of the file.
     */
    public int getInode()
    {
        return inode;
    }

    /**
     * Sets the number of links of the file represented by this object.
     *
     * @param inode the number of links of the file.
     */
    public void setInode(int inode)
    {
        this.inode = inode;
    }

    /**
     * Returns the length of the file represented by this object, in bytes.
     *
     * @return the file's length.
     */
    public long getLength()
    {
        return length;
    }

    /**
     * Sets the length of the file represented by this object, in bytes.
     *
     * @param length the file's length
     */
    public void setLength(long length)
    {
        Assert.greaterOrEqual(length, 0L, lengthErrorPrefix + length);
        this.length = length;
    }

    /**
     * Returns the file's owner.
     *
     * @return the file's owner.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the file's owner.
     *
     * @param user the file's owner.
     */
    public void setUser(String user)
    {
        Assert.notNull(user);
        this.user = user;
    }

    /**
     * Returns the file's group.
     *
     * @return the file's group.
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * Sets the file's group.
     *
     * @param group the file's file group.
     */
    public void setGroup(String group)
    {
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * Returns the file's last modification time as number of milliseconds since midnight
     * January 1, 1970 GMT.
     *
     * @return the file's last modification time.
     */
    public long getModificationTime()
    {
        return modificationTime;
    }

    /**
     * Sets the file's last modification time as number of milliseconds since midnight
     * January 1, 1970 GMT.
     *
     * @param modificationTime the file's last modification time.
     */
    public void setModificationTime(long modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    /**
     * Returns whether the file represented by this object has read permissions.
     *
     * @return whether the file represented by this object has read permissions.
     */
    public boolean isReadable()
    {
        return readable;
    }

    /**
     * Sets whether the file represented by this object has read permissions.
     *
     * @param readable whether the file represented by this object has read permissions.
     */
    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    /**
     * Returns whether the file represented by this object has write permissions.
     *
     * @return whether the file represented by this object has write permissions.
     */
    public boolean isWritable()
    {
        return writable;
    }

    /**
     * Sets whether the file represented by this object has write permissions.
     *
     * @param writable whether the file represented by this object has write permissions.
     */
    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }

    /**
     * Returns whether the permissions of the file represented by this object can be updated.
     *
     * @return whether the permissions of the file can be updated.
     */
    public boolean canUpdatePermissions()
    {
        return canUpdatePermissions;
    }

    /**
     * Sets whether the permissions of the file represented by this object can be updated.
     *
     * @param canUpdatePermissions whether the permissions of the file can be updated.
     */
    public void setCanUpdatePermissions(boolean canUpdatePermissions)
    {
        this.canUpdatePermissions = canUpdatePermissions;
    }

    /**
     * Returns a permissions object that corresponds to the permissions.
     *
     * @return a permissions object that corresponds to the permissions.
     */
    public UnixFilePermissions getPermissions()
    {
        return new UnixFilePermissions(
                (getType() == 'd') ? 0x4000 : 0x8000,
                readable, writable, false, readable, writable, false,
                readable, writable, false
        );
    }

    /**
     * Indicates whether this object is <i>semantically</i> equivalent to the specified
     * object. The "file name" of a file information object is a unique indentifier for
     * it, so it only considers file names in its equality tests.
     *
     * @param that object to check for <i>semantic</i> equality.
     * @return <code>true</code> if this file info is equivalent to the specified file
     * info; otherwise <code>false</code>.
     */
    @Override
    public boolean equals(Object that)
    {
        if (this == that)
        {
            return true;
        }
        else if ((that == null) || (!getClass().equals(that.getClass())))
        {
            return false;
        }
        else
        {
            FileInfo thatFileInfo = (FileInfo) that;
            return (name.equals(thatFileInfo.name));
        }
    }

    /**
     * Returns a hashcode value for this object. The hashcode generated by file info
     * objects is simply the string-based hashcode for the file name, so two file info
     * objects that represent different files with the same name will generate the same
     * hashcode value.
     *
     * @return a hashcode value for this object.
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    /* Encoded strings */

    /**
     * Converts an encoded string constant to characters. Strings shorter than two
     * characters get their first character XOR'ed with a fixed key.
     *
     * @param ciphertext encoded string
     * @return char[] characters of the encoded string
     */
    private static char[] decodeChars(String ciphertext)
    {
        char[] eB = ciphertext.toCharArray();

        if (eB.length == 1)
        {
            eB[0] = (char) (((int) eB[0]) ^ (39));
        } // end if

        return eB;

    }  // end decodeChars method

    /**
     * Decodes the characters by XOR'ing each one with a key chosen by its position.
     */
    private static String decodeString(char ca[])
    {
        for (int i = 0, s = ca.length; i < s; i++)
        {
            ca[i] ^= ((i % 5 == 0) ? 36 : ((i % 5 == 1) ? 62 : ((i % 5 == 2) ? 127 : ((i % 5 == 3) ? 125 : 39))));
        }

        return new String(ca).intern();

    }  // end decodeString method


}  // end FileInfo class
