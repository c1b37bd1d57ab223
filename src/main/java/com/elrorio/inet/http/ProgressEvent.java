package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Progress of a request (mode 1: sending its body) or its response (mode 0: reading it): bytes moved.
 */
public class ProgressEvent extends EventObject {

    private final String url;
    private final long bytes;
    /**
     * 1 while the request body is being sent, 0 while the response is read.
     */
    private final int mode;

    public ProgressEvent(Object source, String url, long bytes, int mode) {
        super(source);
        this.url = url;
        this.bytes = bytes;
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public long getBytes() {
        return bytes;
    }

    public int getMode() {
        return mode;
    }
}
