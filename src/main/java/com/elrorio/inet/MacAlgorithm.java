/*
 * Holds a MAC algorithm name and a length, and creates javax.crypto Mac instances for a given key.
 * One configured name selects BuiltInMac instead of a JCE lookup. Otherwise the Mac comes from the
 * registry's named provider when that name is non-null, or from the default provider search. Any
 * exception thrown during lookup or initialization reaches the caller as a WrappedIOException.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacAlgorithm
{
    /**
     * These fields are public and mutable, and createMac reads algorithm on every call.
     */
    public String algorithm;
    public int length;

    final AlgorithmRegistry provider;

    public MacAlgorithm(AlgorithmRegistry provider, String algorithm, int length)
    {
        this.provider = provider;
        this.algorithm = algorithm;
        this.length = length;
    }

    public Mac createMac(byte[] key) throws WrappedIOException
    {
        if(algorithm.equals(BUILT_IN_MAC_ALGORITHM))
        {
            // BuiltInMac is returned directly, without a provider lookup or a call to initMac.
            return new BuiltInMac();
        }

        try
        {
            // nameOf is evaluated twice. A null name falls back to Mac.getInstance without a
            // provider.
            Mac mac = AlgorithmRegistry.nameOf(provider) != null ? Mac.getInstance(algorithm,
                    AlgorithmRegistry.nameOf(provider)) : Mac.getInstance(algorithm);

            initMac(mac, key);
            return mac;
        }
        catch(Exception ex)
        {
            // The catch takes Exception, so both checked JCE exceptions and runtime exceptions are
            // wrapped into this single type.
            throw new WrappedIOException(ex);
        }
    }

    private void initMac(Mac mac, byte[] key) throws Exception
    {
        // The key spec is tagged with the Mac's own algorithm name, so the key bytes are used as
        // given for that algorithm.
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    }

    private static final String BUILT_IN_MAC_ALGORITHM = decodeString(prepareChars(""));

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x3F;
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
            default:
            case 0:
                return 95;
            case 1:
                return 76;
            case 2:
                return 85;
            case 3:
                return 31;
            case 4:
                return 63;
        }
    }
}
