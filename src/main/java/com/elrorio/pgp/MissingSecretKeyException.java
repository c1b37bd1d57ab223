/*
 * Carries the ID of a secret key a key ring did not contain, so callers can report it.
 */
package com.elrorio.pgp;

class MissingSecretKeyException
        extends Exception
{

    private final long keyId;

    MissingSecretKeyException(long keyId)
    {
        this.keyId = keyId;
    }

    public long getKeyId()
    {
        return keyId;
    }
}
