package com.elrorio.inet;

/**
 * Refusal of a sign-in because the account is locked.
 */
public class AccountLockedResponse extends LoginRejectedResponse
{
    /**
     * Refusal without a message, for when there is no detail.
     */
    public AccountLockedResponse()
    {
    }

    public AccountLockedResponse(String message)
    {
        super(message);
    }
}
