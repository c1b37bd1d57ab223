/*
 * Mutable set of seven independent access flags that the caller fills in before handing the mask
 * to FileResource.open. Every flag starts false, and no setter checks one flag against another.
 */
package com.elrorio.inet.file;

/**
 * The kinds of access that a client asks for when it opens a remote file.
 */
public class AccessMask {

    /**
     * Reading and writing data are separate flags, and appending is a third one, so each kind of
     * data access has to be asked for on its own.
     */
    private boolean readData;
    private boolean writeData;
    private boolean appendData;
    private boolean readAttributes;
    private boolean writeAttributes;
    private boolean synchronize;
    private boolean truncate;

    public boolean isReadData() {
        return readData;
    }

    public void setReadData(boolean readData) {
        this.readData = readData;
    }

    public boolean isWriteData() {
        return writeData;
    }

    public void setWriteData(boolean writeData) {
        this.writeData = writeData;
    }

    public boolean isAppendData() {
        return appendData;
    }

    public void setAppendData(boolean appendData) {
        this.appendData = appendData;
    }

    public boolean isReadAttributes() {
        return readAttributes;
    }

    public void setReadAttributes(boolean readAttributes) {
        this.readAttributes = readAttributes;
    }

    public boolean isWriteAttributes() {
        return writeAttributes;
    }

    public void setWriteAttributes(boolean writeAttributes) {
        this.writeAttributes = writeAttributes;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }

    /** @return <code>true</code> if opening cuts an existing file to length 0 */
    public boolean isTruncate() {
        return truncate;
    }

    /**
     * Truncation is set on the mask and not on OpenOptions, so whether an existing file is cut is
     * decided here, apart from how it is opened.
     */
    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }
}
