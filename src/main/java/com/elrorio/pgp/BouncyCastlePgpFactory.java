/*
 * Builds Bouncy Castle backed implementations of the four OpenPGP operations. Each create method
 * captures its keys and flags in an anonymous class, and only the returned object's method opens
 * files or does crypto work. Encryption and decryption stream the data through
 * EncryptionOutputStream or DecryptionInputStream using the shared copy loop. Signing and
 * verifying work on whole byte arrays, with a fresh signature object for each call. Non-IO
 * exceptions from the library are turned into IOException by wrap, which keeps the original as the
 * cause.
 */
package com.elrorio.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.interfaces.DSAKey;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * The factory of the encrypters, decrypters, signers and verifiers: files
 * go through {@link EncryptionOutputStream} and {@link DecryptionInputStream},
 * detached signatures through Bouncy Castle's signature classes.
 */
public class BouncyCastlePgpFactory implements PgpFactory {

    /**
     * Cipher passed to every EncryptionOutputStream; no caller can choose another one.
     */
    private static final int SYMMETRIC_ALGORITHM = SymmetricKeyAlgorithmTags.CAST5;
    /**
     * SHA-1 is passed to EncryptionOutputStream and to every detached signature generator.
     */
    private static final int DIGEST_ALGORITHM = HashAlgorithmTags.SHA1;
    /**
     * One provider instance is shared by all signers and verifiers and passed to each call
     * directly, rather than looked up by name.
     */
    private static final Provider PROVIDER = new BouncyCastleProvider();

    public Encrypter createEncrypter(final PGPPublicKey txPublicKey,
                                     final PGPPrivateKey txPrivateKey, final String userId,
                                     final boolean integrityCheck,
                                     final boolean compress, final boolean armored)
            throws PgpFactory.CreationException {
        return new Encrypter() {
            public void encrypt(File source, File target) throws IOException {
                InputStream in = new FileInputStream(source);
                try {
                    OutputStream out;
                    try {
                        // The signing algorithm is 0 when no private key is given. The source's
                        // name, length and modification time are passed along with the data.
                        out = new EncryptionOutputStream(new FileOutputStream(target),
                                SYMMETRIC_ALGORITHM, txPublicKey, txPrivateKey,
                                txPrivateKey != null ? keyAlgorithm(txPrivateKey) : 0,
                                DIGEST_ALGORITHM, userId, source.getName(), source.length(),
                                new Date(source.lastModified()), integrityCheck, compress, armored);
                    } catch (IOException e) {
                        // IOException passes through unchanged, so only other failures from
                        // building the stream get wrapped.
                        throw e;
                    } catch (Exception e) {
                        throw wrap(e);
                    }
                    try {
                        copy(in, out);
                    } finally {
                        // out is closed even when copy throws, and it is closed before in, which
                        // the outer finally closes last.
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        };
    }

    public Decrypter createDecrypter(final PGPSecretKeyRing rxPrivateKeyRing, final char[] passphrase,
                                     final PGPPublicKeyRing txPublicKeyRing)
            throws PgpFactory.CreationException {
        return new Decrypter() {
            public void decrypt(File source, File target) throws IOException {
                // The decrypting stream is built before target is opened, so if its constructor
                // throws, the target file is never created or truncated.
                InputStream in = new DecryptionInputStream(new FileInputStream(source),
                        rxPrivateKeyRing, passphrase, txPublicKeyRing);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }

            // Buffers the whole plaintext in memory. out needs no close, since closing a
            // ByteArrayOutputStream has no effect.
            public byte[] decrypt(byte[] message) throws IOException {
                InputStream in = new DecryptionInputStream(new ByteArrayInputStream(message),
                        rxPrivateKeyRing, passphrase, txPublicKeyRing);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                return out.toByteArray();
            }
        };
    }

    public Signer createSigner(final PGPPrivateKey txPrivateKey, String userId)
            throws PgpFactory.CreationException {
        // Checked at creation, so a signer without a key fails here instead of on its first
        // process call.
        if (txPrivateKey == null) {
            throw new PgpFactory.CreationException("no private key to sign with");
        }
        return new Signer() {
            public byte[] process(byte[] data) throws IOException {
                try {
                    // A new generator for each call keeps repeated process calls independent.
                    // BINARY_DOCUMENT signs the bytes exactly as given, with no line-ending
                    // normalisation, and getEncoded returns the raw signature packet without ASCII
                    // armor.
                    PGPSignatureGenerator generator = new PGPSignatureGenerator(
                            keyAlgorithm(txPrivateKey), DIGEST_ALGORITHM, PROVIDER);
                    generator.initSign(PGPSignature.BINARY_DOCUMENT, txPrivateKey);
                    generator.update(data);
                    return generator.generate().getEncoded();
                } catch (Exception e) {
                    throw wrap(e);
                }
            }
        };
    }

    public Verifier createVerifier(final PGPPublicKeyRing rxPublicKeyRing)
            throws PgpFactory.CreationException {
        // The same early check as in createSigner: a verifier is never built without a key ring.
        if (rxPublicKeyRing == null) {
            throw new PgpFactory.CreationException("no public key to verify with");
        }
        return new Verifier() {
            public void process(byte[] data, byte[] signature) throws IOException {
                boolean valid;
                try {
                    PGPObjectFactory factory = new PGPObjectFactory(
                            PGPUtil.getDecoderStream(new ByteArrayInputStream(signature)));
                    Object next = factory.nextObject();
                    // One layer of compression around the signature list is unwrapped; anything
                    // other than a signature list is rejected below.
                    if (next instanceof PGPCompressedData) {
                        factory = new PGPObjectFactory(((PGPCompressedData) next).getDataStream());
                        next = factory.nextObject();
                    }
                    if (!(next instanceof PGPSignatureList)) {
                        throw new IOException("no signature found");
                    }
                    // Only the first signature in the list is checked, against the ring key whose
                    // id it names.
                    PGPSignature pgpSignature = ((PGPSignatureList) next).get(0);
                    PGPPublicKey key = rxPublicKeyRing.getPublicKey(pgpSignature.getKeyID());
                    if (key == null) {
                        throw new MissingPublicKeyException(pgpSignature.getKeyID());
                    }
                    pgpSignature.initVerify(key, PROVIDER);
                    pgpSignature.update(data);
                    valid = pgpSignature.verify();
                } catch (MissingPublicKeyException e) {
                    // The key id is printed by Long.toHexString, in lower case without leading
                    // zeros: id 6699 shows as 1a2b.
                    throw new IOException("no public key with id " + Long.toHexString(e.getKeyId()));
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw wrap(e);
                }
                // A mismatch is raised after the try block, so it reaches the caller with this
                // message instead of being wrapped.
                if (!valid) {
                    throw new IOException("signature does not match the data");
                }
            }
        };
    }

    private static int keyAlgorithm(PGPPrivateKey key) {
        // Returns DSA when the underlying Java key is a DSAKey; every other key is tagged
        // RSA_GENERAL.
        return key.getKey() instanceof DSAKey ? PublicKeyAlgorithmTags.DSA
                : PublicKeyAlgorithmTags.RSA_GENERAL;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies until read returns -1 and leaves both streams open for the caller to close. A
        // 20000-byte input takes writes of 8192, 8192 and 3616 bytes when each read fills the
        // buffer.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static IOException wrap(Exception e) {
        // The message is taken from e and may be null; e is kept as the cause so its stack trace
        // survives.
        IOException e1 = new IOException(e.getMessage());
        e1.initCause(e);
        return e1;
    }
}
