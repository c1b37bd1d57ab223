/*
 * Describes a symmetric cipher by its key algorithm name, its JCE transformation and its key size,
 * and builds javax.crypto Cipher objects from these. The cipher name is the part of the
 * transformation before the first '/', or the whole transformation if it has none. That name is
 * passed with the key size when CipherParameters is asked for key material. initCipher sizes the
 * IV from the new cipher's block size, so the parameters object must supply a key and an IV of the
 * requested sizes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2
{
    private final static char SEPARATOR = '/';

    private final String algorithm;
    private final String cipherName;
    private final String transformation;
    private final int keySize;

    public CipherSpec2(String algorithm, String transformation, int keySize)
    {
        Assert.isValidString(algorithm);
        Assert.isValidString(transformation);
        // The key size must be positive. It is stored as given and is not checked against the
        // transformation.
        Assert.greater(keySize, 0L, KEY_SIZE_ERROR);
        this.algorithm = algorithm;
        this.transformation = transformation;
        this.keySize = keySize;
        // Example: "AES/CBC/NoPadding" gives separatorPos 3, so cipherName is "AES". A
        // transformation with no '/' is used whole.
        int separatorPos = this.transformation.indexOf(SEPARATOR);
        this.cipherName = (separatorPos >= 0) ? this.transformation.substring(0, separatorPos) : this.transformation;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getCipherName()
    {
        return cipherName;
    }

    public String getTransformation()
    {
        return transformation;
    }

    public int getKeySize()
    {
        return keySize;
    }

    public Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // The cipher is returned uninitialized, so the caller must call init before using it.
        return Cipher.getInstance(transformation);
    }

    public Cipher initCipher(CipherParameters parameters, int cipherMode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException
    {
        // shared flow state, advanced when the event state is set
        int flowState = KeyPairSpec.flowState;
        // Each call gets its own Cipher, so callers never share cipher state through this method.
        Cipher cipher = Cipher.getInstance(transformation);
        // The IV length requested equals the cipher's block size, for example 16 bytes for a
        // 128-bit block. cipherMode takes one of Cipher's mode constants, such as ENCRYPT_MODE.
        cipher.init(cipherMode, parameters.getKey(cipherName, keySize),
                new IvParameterSpec(parameters.getIv(cipher.getBlockSize())));
        if(Event.flowState != 0)
        {
            flowState++;
            KeyPairSpec.flowState = flowState;
        }
        return cipher;
    }

    /**
     * This message for the key-size assertion is set during class initialization, before any
     * constructor can run.
     */
    private static final String KEY_SIZE_ERROR = decodeString(prepareChars(""));

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before the positional keys are
            // applied.
            chars[0] ^= 0x15;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        return new String(chars).intern();
    }

    private static int escapeCode(int index)
    {
        switch(index % 5)
        {
            // The default branch cannot be reached for non-negative indexes; it shares the key of
            // case 0.
            default:
            case 0:
                return 28;
            case 1:
                return 80;
            case 2:
                return 7;
            case 3:
                return 47;
            case 4:
                return 21;
        }
    }
}
