package com.elrorio.inet;

/**
 * Refusal of a password change because the account may not change its password.
 */
public class PasswordChangeDeniedFailure extends PasswordChangeFailure
{
    /**
     * A PasswordChangeFailure subtype, so handlers of that class also catch this refusal.
     */
    public PasswordChangeDeniedFailure()
    {
    }

    public PasswordChangeDeniedFailure(String message)
    {
        super(message);
    }
}
