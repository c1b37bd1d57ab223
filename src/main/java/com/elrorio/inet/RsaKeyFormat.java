/*
 * Reads an RSA key pair out of an armored key file for the ArmoredKeyPairReader base class.
 * decodeKeyPair parses the token's getCipherText bytes with MpintReader as a sequence of
 * byte-prefixed big integers. From those it builds an RSA public and private key spec that share
 * one modulus, both tagged with the name from getKeyType.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

// Referenced classes of package com.elrorio.inet:
//            ArmoredKeyPairReader, EncryptedToken, KeyPairSpec, MpintReader

public class RsaKeyFormat extends ArmoredKeyPairReader
{

    public RsaKeyFormat()
    {
    }

    @Override
    protected String getKeyType()
    {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec decodeKeyPair(EncryptedToken encryptedtoken)
        throws IOException
    {
        boolean flag = ArmoredKeyPairReader.testMode;
        MpintReader mpintreader = new MpintReader(new ByteArrayInputStream(encryptedtoken.getCipherText()));
        // Reads a leading byte and a length, then an integer that is discarded, then the modulus,
        // public exponent and private exponent, each preceded by one skipped byte. Bytes after the
        // private exponent are not read.
        mpintreader.readByte();
        mpintreader.readLength();
        mpintreader.readByte();
        mpintreader.readBigInteger();
        mpintreader.readByte();
        BigInteger modulus = mpintreader.readBigInteger();
        mpintreader.readByte();
        BigInteger publicExponent = mpintreader.readBigInteger();
        mpintreader.readByte();
        BigInteger privateExponent = mpintreader.readBigInteger();
        // The same modulus object goes into both specs, and the result is labelled with the same
        // algorithmName that getKeyType returns.
        KeyPairSpec keypairspec = new KeyPairSpec(algorithmName, new RSAPublicKeySpec(modulus, publicExponent), new RSAPrivateKeySpec(modulus, privateExponent));
        if(Event.guardCount != 0)
            ArmoredKeyPairReader.testMode = !flag;
        return keypairspec;
    }

    /**
     * Returns the chars of s, flipping a lone char with XOR 0x35.
     */
    private static char[] xorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x35);
        }
        return chars;
    }

    /**
     * XOR keys by index mod 5 are 33, 42, 78, 121 and 53. The array is modified in place and
     * returned as an interned String.
     */
    private static String xorDecode(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        int j = 0;
        char target[];
        for(int k = i; k > j; k = i)
        {
            target = chars;
            int l = j;
            char c = chars[j];
            int key;
            switch(j % 5)
            {
            case 0: // '\0'
                key = 33;
                break;

            case 1: // '\001'
                key = 42;
                break;

            case 2: // '\002'
                key = 78;
                break;

            case 3: // '\003'
                key = 121;
                break;

            default:
                key = 53;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * Computed once at class load and used both as the key type and as the KeyPairSpec algorithm
     * label.
     */
    private static final String algorithmName = xorDecode(xorChars(""));

}
