/*
 * Holds nine independent yes/no flags for file and directory operations. They can be set through a
 * full-argument constructor, a copy constructor or per-flag setters. The no-argument constructor
 * grants every flag. toString joins the flag values with label strings from a static table, which
 * is built once at class load by passing each entry through encodeChars and then decodeString.
 * Instances are Serializable; the static table is not instance state, so it is not written out
 * with them.
 */
package com.elrorio.inet.vfs;

import java.io.Serializable;

public final class AccessPermissions implements Serializable {

    /**
     * The flags are not checked against each other: subdirectory browsing may be on while
     * directory listing is off, and nothing in this class rejects such combinations.
     */
    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;
    /**
     * Built during static initialisation, before any instance exists. toString reads entries by
     * fixed index, so reordering or removing an entry changes the label printed next to each flag.
     */
    private static final String[] lookupStrings = {
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars(""))
    };


    public AccessPermissions(boolean fileDownloadingAllowed,
                             boolean fileUploadingAllowed,
                             boolean fileDeletionAllowed,
                             boolean fileAppendingAllowed,
                             boolean fileListingAllowed,
                             boolean directoriesListingAllowed,
                             boolean directoryMakingAllowed,
                             boolean directoryDeletionAllowed,
                             boolean subdirectoriesBrowsingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
        this.fileUploadingAllowed = fileUploadingAllowed;
        this.fileDeletionAllowed = fileDeletionAllowed;
        this.fileAppendingAllowed = fileAppendingAllowed;
        this.fileListingAllowed = fileListingAllowed;
        this.directoriesListingAllowed = directoriesListingAllowed;
        this.directoryMakingAllowed = directoryMakingAllowed;
        this.directoryDeletionAllowed = directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    /**
     * Every permission starts granted, so a caller wanting a restricted set must clear flags
     * explicitly.
     */
    public AccessPermissions() {
        fileDownloadingAllowed = true;
        fileUploadingAllowed = true;
        fileDeletionAllowed = true;
        fileAppendingAllowed = true;
        fileListingAllowed = true;
        directoriesListingAllowed = true;
        directoryMakingAllowed = true;
        directoryDeletionAllowed = true;
        subdirectoriesBrowsingAllowed = true;
    }

    /**
     * Delegates to the full constructor, copying each flag by value, so later setter calls on
     * either object do not affect the other. The argument must be non-null, or reading its fields
     * throws NullPointerException.
     */
    public AccessPermissions(AccessPermissions permissions) {
        this(
            permissions.fileDownloadingAllowed,
            permissions.fileUploadingAllowed,
            permissions.fileDeletionAllowed,
            permissions.fileAppendingAllowed,
            permissions.fileListingAllowed,
            permissions.directoriesListingAllowed,
            permissions.directoryMakingAllowed,
            permissions.directoryDeletionAllowed,
            permissions.subdirectoriesBrowsingAllowed
        );
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    @Override
    public String toString() {
        // Table entries are not used in storage order. Labels come from indices 2, 3, 5, 4, 8, 7,
        // 0, 1, 6, paired with the flags in field declaration order, and a closing brace is
        // appended. Keep that pairing intact when editing either the table or this expression.
        return
            lookupStrings[2] + fileDownloadingAllowed +
            lookupStrings[3] + fileUploadingAllowed +
            lookupStrings[5] + fileDeletionAllowed +
            lookupStrings[4] + fileAppendingAllowed +
            lookupStrings[8] + fileListingAllowed +
            lookupStrings[7] + directoriesListingAllowed +
            lookupStrings[0] + directoryMakingAllowed +
            lookupStrings[1] + directoryDeletionAllowed +
            lookupStrings[6] + subdirectoriesBrowsingAllowed +
            '}';
    }

    /**
     * Only a one-character input is altered, by XOR of its single char; input of any other length
     * comes back as its char array unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '9';
        return chars;
    }
    private static String decodeString(char chars[]) {
        char ac[] = chars;
        // Each char is XORed with a key chosen by its position modulo 5: positions 0 to 4 select
        // 'z', 'y', 'S', '_', '9', and the cycle repeats. For example, position 7 gives 7 % 5 = 2
        // and uses 'S'. The (ac = ac) self-assignment has no effect, and because XOR is its own
        // inverse, running the same cycle again restores the input.
        for(int i = 0; i < (ac = ac).length; i++)
            ac[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '9' : '_') : 'S') : 'y') : 'z';

        // Interning makes equal labels share one String instance across the JVM.
        return (new String(ac)).intern();
    }


}
