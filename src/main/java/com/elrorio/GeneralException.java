/*
 * Checked exception offering the four usual Exception constructors. Each one passes its message
 * and cause straight to the superclass.
 */
package com.elrorio;

public class GeneralException extends Exception
{
    public GeneralException()
    {
    }
    
    public GeneralException(String message)
    {
        super(message);
    }
    
    public GeneralException(Throwable cause)
    {
        super(cause);
    }
    
    public GeneralException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
