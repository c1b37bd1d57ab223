package com.elrorio.inet;

/**
 * Refusal of a sign-in because the user's file system can't be opened.
 */
public class FileOperationException extends CommandException
{
    /**
     * Carries no message; the other constructor passes one on.
     */
    public FileOperationException()
    {
    }

    public FileOperationException(String message)
    {
        super(message);
    }
}
