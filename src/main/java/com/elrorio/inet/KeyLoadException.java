package com.elrorio.inet;

/**
 * Thrown when a key or key pair can't be read, decrypted or built.
 */
public class KeyLoadException extends Exception
{
    public KeyLoadException(String message)
    {
        super(message);
    }
}
