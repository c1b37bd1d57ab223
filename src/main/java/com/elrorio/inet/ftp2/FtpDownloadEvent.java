/*
 * Reports a file retrieved from the server with its name, a directory string, a byte count and a
 * time, all stored unchanged in final fields.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * A file was retrieved from the server.
 */
public class FtpDownloadEvent extends EventObject {

    private final String name;
    private final String directory;
    /**
     * A long, so counts above Integer.MAX_VALUE (2147483647 bytes) still fit without overflow.
     */
    private final long bytes;
    private final long time;

    public FtpDownloadEvent(Object source, String name, String directory, long bytes, long time) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.bytes = bytes;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return directory;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTime() {
        return time;
    }
}
