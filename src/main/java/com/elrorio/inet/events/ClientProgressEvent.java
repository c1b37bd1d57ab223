/*
 * Immutable progress event for one transferred file: its name, the bytes moved so far and the
 * total, all stored as given.
 */
package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that part of a file was transferred.
 */
public class ClientProgressEvent extends EventObject {

    private final String name;
    /**
     * The share done is bytes / total; for example, 512 of 2048 gives 25 percent.
     */
    private final long bytes;
    private final long total;

    public ClientProgressEvent(Object origin, String name, long bytes, long total) {
        super(origin);
        this.name = name;
        this.bytes = bytes;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotal() {
        return total;
    }
}
