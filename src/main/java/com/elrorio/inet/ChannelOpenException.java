package com.elrorio.inet;

import java.io.IOException;

/**
 * The peer refused to open a channel ({@link ChannelOpenFailure}).
 */
public class ChannelOpenException extends IOException {

    /**
     * The reason code is kept apart from the message, which holds the peer's additional text.
     */
    private final long reasonCode;

    /**
     * Copies the reason code and the additional text out of the refusal.
     */
    public ChannelOpenException(ChannelOpenFailure failure) {
        super(failure.getAdditionalInfo());
        this.reasonCode = failure.getReasonCode();
    }

    /**
     * Returns the reason the peer gave (one of the REASON_ codes of {@link ChannelOpenFailure}).
     * @return the reason code
     */
    public long getReasonCode() {
        return reasonCode;
    }
}
