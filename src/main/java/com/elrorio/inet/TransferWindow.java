package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The room that the peer gives a channel's sender: the bytes it may still send. A sender that
 * finds no room waits on this window until the peer widens it.
 */
public class TransferWindow {

    private long available;

    public TransferWindow(long initial) {
        Assert.greaterOrEqual(initial, 0L, Long.toString(initial));
        this.available = initial;
    }

    public synchronized int available() {
        return (int) Math.min(available, Integer.MAX_VALUE);
    }

    public synchronized void consume(int bytes) {
        available -= bytes;
    }

    /**
     * Widens the window by the bytes the peer gave and wakes the waiting senders.
     * @param bytes the bytes
     */
    public synchronized void expand(long bytes) {
        available += bytes;
        notifyAll();
    }
}
