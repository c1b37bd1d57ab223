/*
 * Carries the ID of a public key a key ring did not contain, so callers can report it.
 */
package com.elrorio.pgp;

class MissingPublicKeyException
        extends Exception
{

    private final long keyId;

    MissingPublicKeyException(long keyId)
    {
        this.keyId = keyId;
    }

    public long getKeyId()
    {
        return keyId;
    }

}
