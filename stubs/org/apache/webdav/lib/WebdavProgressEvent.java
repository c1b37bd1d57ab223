/*
 * STAND-IN for the WebdavProgressEvent of the changed Slide WebDAV library that WebdavStorage was
 * written against, which can't be had (the served slide-webdavlib 2.1 has no such type).
 * Only what WebdavStorage calls.
 */
package org.apache.webdav.lib;

import java.util.EventObject;

/** How far a transfer of a {@link WebdavResource} has come: bytes done of the total (-1: unknown). */
public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
