/*
 * Writes content as an OpenPGP message: written bytes become a binary literal data packet,
 * optionally signed with a one-pass signature, inside a compressed data packet, optionally
 * encrypted to one public key and optionally armored. The constructor builds the layers from the
 * outside in, each opened on top of the one before, and writes the one-pass signature header
 * before the literal packet starts. Each write goes to the literal layer and into the signature
 * hash. Close appends the signature and then closes the layers from the inside out, so each
 * finishes its packet into the still-open layer beneath it.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

class EncryptionOutputStream
        extends OutputStream
{

    /**
     * The caller's sink, wrapped in a buffer only when armoring.
     */
    private final OutputStream         bufferedSink;
    /**
     * An ArmoredOutputStream over bufferedSink when armored; otherwise the same stream as
     * bufferedSink.
     */
    private final OutputStream         armorSink;
    /**
     * Holds the stream returned by openEncryption: the encryption layer, or armorSink itself when
     * no public key is given.
     */
    private final OutputStream         compressSink;
    /**
     * Holds the compression layer returned by openCompression on top of compressSink; the one-pass
     * signature header and literal packet are written into it.
     */
    private final OutputStream         encryptSink;
    private final OutputStream         literalSink;
    /**
     * Null when no private key is given; writes are then not hashed and no signature packet is
     * written.
     */
    private final PGPSignatureGenerator signer;

    /**
     * A null txPublicKey gives an unencrypted message and a null txPrivateKey an unsigned one;
     * name, length and modificationDate go into the literal packet header. The assignments below
     * follow the nesting order, outermost first.
     */
    public EncryptionOutputStream(OutputStream sink,
                                  int symmetricAlgorithm,
                                  PGPPublicKey txPublicKey,
                                  PGPPrivateKey txPrivateKey,
                                  int keyAlgorithm,
                                  int digestAlgorithm,
                                  String signerUserId,
                                  String name,
                                  long length,
                                  Date modificationDate,
                                  boolean integrityCheck, boolean compress,
                                  boolean armored) throws Exception
    {
        Assert.notNull(sink);

        this.bufferedSink = (armored ? new BufferedOutputStream(sink) : sink);
        this.armorSink = (armored ? new ArmoredOutputStream(bufferedSink)
                : bufferedSink);
        this.compressSink = openEncryption(armorSink, symmetricAlgorithm,
                txPublicKey, integrityCheck);
        this.encryptSink = openCompression(compressSink, compress);
        this.signer = initSignature(encryptSink, txPrivateKey, keyAlgorithm,
                digestAlgorithm, signerUserId);
        // 'b' marks the literal data as binary.
        this.literalSink = new PGPLiteralDataGenerator().open(encryptSink, 'b',
                name, length, modificationDate);
    }

    /**
     * Bytes go to the literal layer first and then into the hash, so the signature covers exactly
     * what was written.
     */
    public void write(int b) throws IOException
    {
        literalSink.write(b);
        try
        {
            updateSignature(b);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }

    public void write(byte[] buffer, int offset, int length)
            throws IOException
    {
        literalSink.write(buffer, offset, length);
        try
        {
            updateSignature(buffer, offset, length);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }

    /**
     * The signature is generated while every layer is still open; the finally block closes all
     * layers even when signing fails, innermost first.
     */
    public void close() throws IOException
    {
        try
        {
            finishSignature();
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        finally
        {
            IOTools.close(literalSink);
            IOTools.close(encryptSink);
            IOTools.close(compressSink);
            IOTools.close(armorSink);
            IOTools.close(bufferedSink);
        }
    }

    /**
     * Keeps the original message and attaches the original as cause.
     */
    private IOException wrapException(Exception e)
    {
        IOException e1 = new IOException(e.getMessage());
        e1.initCause(e);
        return e1;
    }

    /**
     * Returns sink unchanged when there is no public key; otherwise txPublicKey is the only
     * recipient, integrityCheck adds integrity protection, and the 1024-byte buffer lets the
     * generator write content of unknown total length in chunks.
     */
    private OutputStream openEncryption(OutputStream sink,
                                        int symmetricAlgorithm,
                                        PGPPublicKey txPublicKey,
                                        boolean integrityCheck)
            throws Exception
    {
        if (txPublicKey == null)
        {
            return sink;
        }
        PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
                symmetricAlgorithm, integrityCheck, new SecureRandom(),
                strings);
        encryptedDataGenerator.addMethod(txPublicKey);
        return encryptedDataGenerator.open(sink, new byte[1024]);
    }

    /**
     * A compressed data packet is written in both cases; with compress false it uses the
     * UNCOMPRESSED algorithm, so the packet layout stays the same. The buffer batches small writes
     * before they reach the generator.
     */
    private OutputStream openCompression(OutputStream sink, boolean compress)
            throws Exception
    {
        int algorithm = (compress ? PGPCompressedData.ZIP
                : PGPCompressedData.UNCOMPRESSED);
        PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(
                algorithm);
        return new BufferedOutputStream(compressedDataGenerator.open(sink));
    }

    /**
     * Returns null without a private key; otherwise signs as a binary document, optionally names
     * the signer in a hashed subpacket, and writes the one-pass header to sink so it comes before
     * the literal packet.
     */
    private PGPSignatureGenerator initSignature(OutputStream sink,
                                                PGPPrivateKey txPrivateKey,
                                                int keyAlgorithm,
                                                int digestAlgorithm,
                                                String signerUserId)
            throws Exception
    {
        if (txPrivateKey == null)
        {
            return null;
        }

        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                keyAlgorithm, digestAlgorithm, strings);
        generator.initSign(PGPSignature.BINARY_DOCUMENT, txPrivateKey);

        if (signerUserId != null)
        {
            PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
            subpacketGenerator.setSignerUserID(false, signerUserId);
            generator.setHashedSubpackets(subpacketGenerator.generate());
        }

        // false marks the one-pass signature as not nested.
        generator.generateOnePassVersion(false).encode(sink);

        return generator;
    }

    /**
     * The cast keeps the low eight bits, the same byte OutputStream.write(int) writes.
     */
    private void updateSignature(int b) throws Exception
    {
        if (signer != null)
        {
            signer.update((byte) b);
        }
    }

    private void updateSignature(byte[] buffer, int offset, int length)
            throws Exception
    {
        if (signer != null)
        {
            signer.update(buffer, offset, length);
        }
    }

    /**
     * Must run after all content is written and before literalSink is closed.
     */
    private void finishSignature() throws Exception
    {
        if (signer != null)
        {
            signer.generate().encode(literalSink);
        }
    }

    /**
     * Built once when the class loads and passed as the string argument to both generator
     * constructors.
     */
    private static final String strings = decodeString(toChars(""));

    /**
     * Only a one-character input gets an extra XOR here; other inputs pass through as a plain char
     * array.
     */
    private static char[] toChars(String s0)
    {
        char[] ac = s0.toCharArray();
        if (ac.length == 1)
        {
            ac[0] ^= 83;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decodeString(char[] ac)
    {
        for (int i = 0, l = ac.length; i < l; i++)
        {
            ac[i] ^= (i % 5 == 0 ? 22 : i % 5 == 1 ? 'b' : i % 5 == 2 ? 'B'
                    : i % 5 == 3 ? 'G' : 'S');
        }
        return new String(ac).intern();
    }
}
