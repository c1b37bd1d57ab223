package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Message of the file copy protocol that reports an error of the peer.
 */
public final class ErrorMessage implements FileJob
{
    private final String message;

    /**
     * A null text is rejected; an empty one is kept.
     */
    public ErrorMessage(String message)
    {
        Assert.notNull(message);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
