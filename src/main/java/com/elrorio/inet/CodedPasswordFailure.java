package com.elrorio.inet;

/**
 * Refusal of a password change by a password check that gives an error code.
 */
public class CodedPasswordFailure extends PasswordValidationException
{
    /**
     * Kept as a number; the message holds the same value as decimal text.
     */
    private final int code;

    public CodedPasswordFailure(int code)
    {
        super(String.valueOf(code));
        this.code = code;
    }

    /** The number the refusal carries: how many recent passwords the new one must differ from. */
    public int getCode()
    {
        return code;
    }
}
