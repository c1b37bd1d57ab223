/*
 * Describes a datastore service backed by a single directory, serving as
 * DatastoreServiceDescriptor, DirectoryBackedStore and DatastoreLocator at once. The directory is
 * the only instance state: setDirectory checks it with Assert.isValidString, and it drives
 * getDirectory, equals and hashCode, while toString returns a fixed label computed at class
 * initialisation.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DatastoreLocator;
import com.elrorio.inet.mft.datastore.DirectoryBackedStore;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor,
        DirectoryBackedStore, DatastoreLocator {

    private String directory;
    
    private static final String label = decodeString(decodeChars(""));

    public FileStoreServiceDescriptor(String directory) {
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor() {
    	//Default constructor
    }
    
    /**
     * Goes through the one-argument constructor, so the copied directory is checked again by
     * setDirectory.
     */
    public FileStoreServiceDescriptor(FileStoreServiceDescriptor that) {
        this(that.directory);
    }

    public String getDirectory() {
        // The empty string appears only while no directory has been set, which is possible only
        // after the no-argument constructor.
        return directory != null ? directory : "";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) o;
        // Two store descriptors pointing at the same directory string are equal and share a hash
        // code, so a set keeps only one of them.
        return this.directory.equals(that.directory);
    }

    public int hashCode() {
        return directory.hashCode();
    }

    public String toString() {
        return label;
        }

    // XOR-decodes an obfuscated string constant with a five character key
    private static String decodeString(char[] localChars) {
        int i = localChars.length;
        for (int j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = '^';
                    break;
                case 1:
                    key = 'h';
                    break;
                case 2:
                    key = '~';
                    break;
                case 3:
                    key = ' ';
                    break;
                default:
                    key = '/';
                    break;
            }
            localChars[j] = (char) (localChars[j] ^ key);
        }
        return new String(localChars).intern();
    }

    private static char[] decodeChars(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        if (arrayOfChar.length == 1)
            arrayOfChar[0] = ((char) (arrayOfChar[0] ^ '/'));
        return arrayOfChar;
    }

}
