package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link CipherFactory} of a JCE cipher transformation (algorithm/mode/padding) of a provider.
 */
public class CipherAlgorithm implements CipherFactory
{
    private final String transformation;
    private final String provider;
    private final int keyLength;
    private final int ivLength;

    /**
     * Creates the algorithm.
     *
     * @param transformation JCE transformation
     * @param provider       JCE provider's name
     * @param keyLength      key length in bytes
     * @param ivLength       initialization vector length in bytes
     */
    public CipherAlgorithm(String transformation, String provider, int keyLength, int ivLength)
    {
        Assert.notNull(transformation);
        Assert.notNull(provider);
        this.transformation = transformation;
        this.provider = provider;
        this.keyLength = keyLength;
        this.ivLength = ivLength;
    }

    public int getKeyLength()
    {
        return keyLength;
    }

    public int getIvLength()
    {
        return ivLength;
    }

    public PacketCipher createEncryptor(byte[] key, byte[] iv)
    {
        return new JceCipher(create(Cipher.ENCRYPT_MODE, key, iv));
    }

    public PacketCipher createDecryptor(byte[] key, byte[] iv)
    {
        return new JceCipher(create(Cipher.DECRYPT_MODE, key, iv));
    }

    private Cipher create(int mode, byte[] key, byte[] iv)
    {
        try
        {
            // The provider is looked up by name. If it is absent, getInstance throws, and the
            // exception is rethrown unchecked below.
            Cipher cipher = Cipher.getInstance(transformation, provider);
            // The key's algorithm is the part before the first slash: "AES/CTR/NoPadding" gives
            // "AES". A name without a slash is used whole.
            int slash = transformation.indexOf('/');
            String algorithm = slash < 0 ? transformation : transformation.substring(0, slash);
            // An IV is always passed, so the transformation must be one whose mode accepts an
            // IvParameterSpec, or init throws.
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher;
        }
        catch (Exception e)
        {
            // Every checked JCE failure (bad key, missing provider) leaves as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Packet cipher that runs a JCE cipher over the packet's bytes, the state going on from packet to packet.
     */
    private static final class JceCipher implements PacketCipher
    {
        private final Cipher cipher;

        JceCipher(Cipher cipher)
        {
            this.cipher = cipher;
        }

        public int getBlockSize()
        {
            // JCE returns 0 here for a cipher that is not a block cipher.
            return cipher.getBlockSize();
        }

        public void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
        {
            try
            {
                // The cipher keeps its chaining state from call to call. The output array must
                // have room for the bytes that update produces from outputOffset on.
                cipher.update(input, inputOffset, length, output, outputOffset);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
