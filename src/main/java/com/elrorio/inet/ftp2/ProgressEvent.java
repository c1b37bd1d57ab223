/*
 * Progress in the visitor-based event family: the name being moved, the bytes done and the total,
 * all fixed at construction.
 */
package com.elrorio.inet.ftp2;

/**
 * Progress of a transfer: bytes moved so far of a total (-1 when unknown).
 */
public class ProgressEvent extends FtpEvent {

    private final String name;
    private final long bytes;
    /**
     * A fraction is only meaningful when the total is positive, for example 512 of 2048 bytes is a
     * quarter.
     */
    private final long total;

    public ProgressEvent(Object origin, String name, long bytes, long total) {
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

    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
