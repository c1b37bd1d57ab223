package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * A key derivation function that builds key material by repeated hashing of
 * an input string.
 */
public class KeyDerivation implements CipherParameters
{
    static final String algorithm;
    private static final String charset;

    private static final int BLOCK_SIZE = 16;
    private static final String text = decryptString(xorChars(""));

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x68;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 30;
                    break;
                case (1):
                    ch ^= 19;
                    break;
                case (2):
                    ch ^= 110;
                    break;
                case (3):
                    ch ^= 79;
                    break;
                default:
                    ch ^= 104;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }

    static {
        algorithm = decryptString(xorChars(""));
        charset = decryptString(xorChars(""));
    }


    private final byte[] bytes;

    /**
     * Creates a <code>KeyDerivation</code and initializes it with the
     * supplied <code>String</code> as the method's input.
     * @param input input <code>String</code>
     */
    public KeyDerivation(String input)
    {
        Assert.notNull(input);
        
        try
        {
            bytes = input.getBytes(charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(
                e.getMessage());
        }
    }

    
    /**
     * Returns the input string fed to this method
     * @return input string
     */
    public String getString()
    {
        try
        {
            return new String(bytes, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(
                e.getMessage());
        }
    }

    
    /**
     * Derives a key for the supplied <code>algorithm</code> and returns it as a
     * {@link Key} of <code>length</code> byte size.
     * @param algorithm key algorithm
     * @param size length, in bytes 
     * @return derived key
     */
    public Key getKey(String algorithm, int size)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(KeyDerivation.algorithm);

            // create digest
            //
            byte[] buffer = new byte[paddedLength(size)];
            for (int i = 0; i <= buffer.length - BLOCK_SIZE; i += BLOCK_SIZE) {
                md.update(bytes);
                md.update(buffer, 0, i);
                System.arraycopy(md.digest(), 0, buffer, i, BLOCK_SIZE);
            }

            // create key spec
            //
            return new SecretKeySpec(buffer, 0, size, algorithm);

        } catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * Creates an empty buffer with the specified capacity
     *
     * @param capacity buffer capacity
     * @return buffer of the specified size
     */
    public byte[] getIv(int capacity) {
        Assert.greater(capacity, 0, text);
        return new byte[capacity];
    }


    /**
     * Calculates nearest byte padding
     * @param length unpadded length
     * @return padded length
     */
    private int paddedLength(int length)
    {
        int padded = length > BLOCK_SIZE 
            ? length
            : BLOCK_SIZE;

        if (padded % BLOCK_SIZE != 0)
        {
            padded += BLOCK_SIZE - padded % BLOCK_SIZE;
        }
        return padded;
    }
}
