package com.elrorio.inet;

/**
 * Failure of a password change: no such account, or the change failed.
 */
public class PasswordChangeFailure extends PasswordUpdateException
{
    /**
     * Catching PasswordUpdateException also catches this class and its denied-change subtype.
     */
    public PasswordChangeFailure()
    {
    }

    public PasswordChangeFailure(String message)
    {
        super(message);
    }
}
