/*
 * Holds the progress of one file transfer, fixed by the constructor and only read back through the
 * getters: the remote file name, the local path, the direction, the bytes moved so far and the
 * total length.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * Progress of a transfer: mode 0 is an upload, 1 a download; the length is -1 when unknown.
 */
public class FtpProgressEvent extends EventObject {

    private final String fileName;
    private final String localPath;
    /**
     * The constructor checks nothing, so a mode other than 0 or 1, or a byte count above the
     * length, is stored as given.
     */
    private final int mode;
    private final long bytes;
    private final long length;

    public FtpProgressEvent(Object source, String fileName, String localPath, int mode, long bytes, long length) {
        super(source);
        this.fileName = fileName;
        this.localPath = localPath;
        this.mode = mode;
        this.bytes = bytes;
        this.length = length;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    public long getLength() {
        return length;
    }
}
