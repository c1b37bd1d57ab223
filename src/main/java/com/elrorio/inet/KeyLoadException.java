package com.elrorio.inet;

/**
 * Thrown when a key or key pair can't be read, decrypted or built.
 * An IOException: the key stores that read a key pair through KeyPairLoader (gui.FileKeyPairStore) throw it as one.
 */
public class KeyLoadException extends java.io.IOException
{
    /**
     * Carries a message only, no cause.
     */
    public KeyLoadException(String message)
    {
        super(message);
    }
}
