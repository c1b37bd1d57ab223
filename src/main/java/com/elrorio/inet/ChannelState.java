/*
 * Holds, without change after construction, what the two ends of a channel agreed when it opened:
 * its type and, for the local end and the remote end, the channel number, window size and largest
 * packet size.
 */
package com.elrorio.inet;

/**
 * What both ends agreed on when a channel opened: its type, each end's number of it, and the
 * window and largest packet that each end takes.
 */
public class ChannelState {

    private final String type;
    private final long localId;
    private final long localMaxPacketSize;
    private final long localWindowSize;
    private final long remoteId;
    private final long remoteWindowSize;
    private final long remoteMaxPacketSize;

    /**
     * Argument order differs between the two ends: local largest packet comes before local window,
     * but remote window comes before remote largest packet, so callers must place the two sizes
     * carefully.
     */
    public ChannelState(String type, long localId, long localMaxPacketSize, long localWindowSize, long remoteId,
                        long remoteWindowSize, long remoteMaxPacketSize) {
        this.type = type;
        this.localId = localId;
        this.localMaxPacketSize = localMaxPacketSize;
        this.localWindowSize = localWindowSize;
        this.remoteId = remoteId;
        this.remoteWindowSize = remoteWindowSize;
        this.remoteMaxPacketSize = remoteMaxPacketSize;
    }

    public String getType() {
        return type;
    }

    public long getLocalId() {
        return localId;
    }

    public long getLocalMaxPacketSize() {
        return localMaxPacketSize;
    }

    public long getLocalWindowSize() {
        return localWindowSize;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public long getRemoteWindowSize() {
        return remoteWindowSize;
    }

    public long getRemoteMaxPacketSize() {
        return remoteMaxPacketSize;
    }
}
