/*
 * Turns a string into bytes in a charset and hands them to ByteArraySerializer. deserialize
 * reverses this, so writer and reader must use the same charset. The default charset name is fixed
 * at class load. An unknown charset name makes getBytes or the String constructor throw
 * UnsupportedEncodingException, which is an IOException.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer
{
    private static final String DEFAULT_CARSET = decodeString(encodeChars(""));
    public static boolean loopBreak;

    private StringSerializer()
    {
    }

    public static String deserialize(InputStream in) throws IOException
    {
        return deserialize(in, DEFAULT_CARSET);
    }

    public static String deserialize(InputStream in, String charSet) throws IOException
    {
        return new String(ByteArraySerializer.deserialize(in), charSet);
    }

    public static void serialize(String s, OutputStream out) throws IOException
    {
        serialize(s, out, DEFAULT_CARSET);
    }

    public static void serialize(String s, OutputStream out, String charSet) throws IOException
    {
        ByteArraySerializer.serialize(s.getBytes(charSet), out);
    }
    
	/**
	 * Only one-character input is changed, by XOR with 77. Any other input passes through
	 * unchanged.
	 */
	private static char[] encodeChars(String toString)
	{
		char[] result = toString.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 77;
		}
		return result;
	}

	/**
	 * XORs each character in place with one of five values by its index modulo 5, then interns the
	 * string.
	 */
	private static String decodeString(char[] chars)
	{
		for (int i = 0, len = chars.length; i < len; i++)
		{
			char c = chars[i];
			int xor;
			switch (i % 5)
			{
				case 0:
					xor = 8;
					break;
				case 1:
					xor = 1;
					break;
				case 2:
					xor = 116;
					break;
				case 3:
					xor = 79;
					break;
				default:
					xor = 77;
					break;
			}
			chars[i] = (char) (c ^ xor);
		}
		return new String(chars).intern();
	}
}
