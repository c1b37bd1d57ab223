package com.elrorio.inet;

/**
 * Refusal of a password change because the old password given is wrong.
 */
public class WrongPasswordFailure extends PasswordChangeFailure
{
    public WrongPasswordFailure()
    {
    }

    public WrongPasswordFailure(String message)
    {
        super(message);
    }
}
