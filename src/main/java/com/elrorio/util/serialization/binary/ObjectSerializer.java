/*
 * Serializes any object by writing its class name as a string and then handing the object to the
 * delegate that BinarySerializersMap finds for that class. deserialize reads the name, loads the
 * class with Class.forName and lets that class's delegate read the payload, so both sides need the
 * same delegates registered. A class without a delegate fails with an IOException, and an unknown
 * class name is wrapped into one via IOTools.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectSerializer
{

    private ObjectSerializer()
    {
    }

    private static final String errorPrefix = decodeString(encodeChars(""));

    /**
     * A null o throws NullPointerException at getClass, because nothing is written for null.
     */
    public static void serialize(Object o, OutputStream out) throws IOException
    {
        Class clazz = o.getClass();
        // The name is written before the delegate lookup, so on the error path the stream already
        // holds the class name.
        StringSerializer.serialize(clazz.getName(), out);
        BinarySerializerEntry delegate = BinarySerializersMap.findSerializer(clazz);
        if (delegate != null)
        {
            delegate.serialize(o, out);
        }
        else
        {        	
            throw new IOException(errorPrefix + clazz);
        }
    }

    public static Object deserialize(InputStream in) throws IOException
    {
        String className = StringSerializer.deserialize(in);
        try
        {
            BinarySerializerEntry delegate = BinarySerializersMap.findSerializer(Class.forName(className));
            if (delegate != null)
            {
                return delegate.deserialize(in);
            }
            else
            {
                throw new IOException(errorPrefix + className);
            }		     	      
        }
        catch (ClassNotFoundException e)
        {
            throw IOTools.ioException(e);
        }
    }

	/**
	 * Only a one-character input is XORed, with 28. Any other input is returned as is.
	 */
	private static char[] encodeChars(String toString)
	{
		char[] result = toString.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 28;
		}
		return result;
	}

	/**
	 * Each character is XORed in place with a value chosen by its index modulo 5, and the string
	 * is interned.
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
					xor = 107;
					break;
				case 1:
					xor = 108;
					break;
				case 2:
					xor = 48;
					break;
				case 3:
					xor = 56;
					break;
				default:
					xor = 28;
					break;
			}
			chars[i] = (char) (c ^ xor);
		}
		return new String(chars).intern();
	}
}
