package com.elrorio.inet;

/**
 * Thrown when a key exchange fails.
 */
public class KeyExchangeException extends WrappedIOException
{
    /**
     * For a failure with no underlying exception.
     */
    public KeyExchangeException(String message)
    {
        super(message);
    }

    public KeyExchangeException(Exception cause)
    {
        super(cause);
    }
}
