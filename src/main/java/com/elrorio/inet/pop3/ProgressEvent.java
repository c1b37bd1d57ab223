package com.elrorio.inet.pop3;

import java.util.EventObject;

/**
 * Progress of the download of a message: bytes read of its size.
 */
public class ProgressEvent extends EventObject {

    private final int messageId;
    private final long bytes;
    private final long total;

    /**
     * bytes is what has been read so far of total: 512 of 2048 is 25 percent.
     */
    public ProgressEvent(Object source, int messageId, long bytes, long total) {
        super(source);
        this.messageId = messageId;
        this.bytes = bytes;
        this.total = total;
    }

    public int getMessageId() {
        return messageId;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotal() {
        return total;
    }
}
