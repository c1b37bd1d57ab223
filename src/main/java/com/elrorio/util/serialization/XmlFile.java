/*
 * Reads and writes one object as XML through a DataSource, opening a fresh stream for each call
 * and closing it in a finally block. The static initializer registers the ByteArrayShell delegate
 * with XMLSerializer once, when the class loads, so it is in place before the first write. read
 * casts the deserialized value to T without a check, so a wrong type shows up only where the
 * caller uses the result.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.xml.ByteArrayShell;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlFile<T> implements DataFile<T>
{
    private final DataSource source;

    static
    {
        XMLSerializer.registerDelegate(new ByteArrayShell.Delegate());
    }

    public XmlFile(DataSource source)
    {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean isAvailable()
    {
        return source.isAvailable();
    }

    /**
     * The serializer is closed inside the try. The stream is closed again in finally, which also
     * runs when serialization throws.
     */
    public void write(T data) throws IOException
    {
        OutputStream out = source.getOutputStream();
        try
        {
            new XMLSerializer(out).serialize(data).close();
        }
        finally
        {
            IOTools.close(out);
        }
    }

    public T read() throws IOException
    {
        InputStream in = source.getInputStream();
        try
        {
            XMLDeserializer deserializer = new XMLDeserializer(in);
            return (T) deserializer.deserialize();
        }
        finally
        {
            IOTools.close(in);
        }
    }


    private static final String toStringPrefix = decodeString(encodeChars(""));

    public String toString()
    {
        return toStringPrefix + source + "";
    }
    
	/**
	 * Only a one-character input is changed, by XOR with 21. Any other input passes through
	 * unchanged.
	 */
	private static char[] encodeChars(String toString)
	{
		char[] result = toString.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 21;
		}
		return result;
	}

	/**
	 * Each character is XORed in place with a value picked by its index modulo 5, and the result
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
					xor = 97;
					break;
				case 1:
					xor = 26;
					break;
				case 2:
					xor = 75;
					break;
				case 3:
					xor = 70;
					break;
				default:
					xor = 21;
					break;
			}
			chars[i] = (char) (c ^ xor);
		}
		return new String(chars).intern();
	}
}
