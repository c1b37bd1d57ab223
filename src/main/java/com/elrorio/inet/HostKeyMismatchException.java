package com.elrorio.inet;

/**
 * Thrown when a server's host key isn't the one known for it.
 */
public class HostKeyMismatchException extends WrappedIOException
{
    /**
     * The message goes to WrappedIOException.
     */
    public HostKeyMismatchException(String message)
    {
        super(message);
    }
}
