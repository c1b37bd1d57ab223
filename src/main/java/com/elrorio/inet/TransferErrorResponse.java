package com.elrorio.inet;

/**
 * Refusal of a sign-in because the account's transfer settings failed while signing in.
 */
public class TransferErrorResponse extends FileOperationException
{
    public TransferErrorResponse()
    {
    }

    public TransferErrorResponse(String message)
    {
        super(message);
    }
}
