/*
 * Declares how callers obtain an Encrypter, Decrypter, Signer or Verifier from OpenPGP keys and
 * options. Parameters prefixed tx hold the sender's keys and those prefixed rx the recipient's.
 * Each method reports a failure to build its object as a CreationException with a message.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpFactory {
    public Encrypter createEncrypter(PGPPublicKey txPublicKey,
                                     PGPPrivateKey txPrivateKey, String userId,
                                     boolean integrityCheck,
                                     boolean compress, boolean armored)
            throws PgpFactory.CreationException;

    public Decrypter createDecrypter(PGPSecretKeyRing rxPrivateKeyRing, char[] passphrase, PGPPublicKeyRing txPublicKeyRing)
            throws PgpFactory.CreationException;

    public Signer createSigner(PGPPrivateKey txPrivateKey, String userId)
            throws PgpFactory.CreationException;

    public Verifier createVerifier(PGPPublicKeyRing rxPublicKeyRing)
            throws PgpFactory.CreationException;

    /**
     * Thrown when an encrypter, decrypter, signer or verifier cannot be made
     * from the keys given.
     */
    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }
    }
}
