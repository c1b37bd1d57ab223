/*
 * Builds per-packet MACs from a JCE algorithm and provider name. createMac keys one
 * javax.crypto.Mac, and the returned PacketMac is driven per packet: init with the sequence
 * number, then update with the packet bytes, then doFinal.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link MacFactory} of a JCE message authentication code, as the server offers it: the
 * algorithm, its provider and the key length (the server's twin of {@link CipherAlgorithm};
 * {@link MacAlgorithm} is the client registry's).
 */
public class MacAlgorithm2 implements MacFactory
{
    private final String algorithm;
    private final String provider;
    private final int keyLength;

    public MacAlgorithm2(String algorithm, String provider, int keyLength)
    {
        Assert.notNull(algorithm);
        Assert.notNull(provider);
        this.algorithm = algorithm;
        this.provider = provider;
        this.keyLength = keyLength;
    }

    public int getMacKeyLength()
    {
        return keyLength;
    }

    public PacketMac createMac(byte[] key)
    {
        final Mac mac;
        try
        {
            mac = Mac.getInstance(algorithm, provider);
            // Uses the whole key array. Any failure, such as an unknown algorithm or provider or
            // an empty key, becomes an unchecked IllegalStateException.
            mac.init(new SecretKeySpec(key, algorithm));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return new PacketMac()
        {
            public void init(int sequenceNumber)
            {
                // reset drops any partly fed packet, so each MAC starts from the four bytes of
                // sequenceNumber. The same data under sequence 3 and sequence 4 gives different
                // MACs.
                mac.reset();
                byte[] sequence = new byte[4];
                UInt32.writeIntAt(sequenceNumber, sequence, 0);
                mac.update(sequence);
            }

            public void update(byte[] data, int offset, int length)
            {
                mac.update(data, offset, length);
            }

            public int getMacLength()
            {
                return mac.getMacLength();
            }

            public void doFinal(byte[] output, int offset)
            {
                try
                {
                    // Writes getMacLength bytes starting at offset. If output lacks the room, the
                    // ShortBufferException is rethrown unchecked.
                    mac.doFinal(output, offset);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
