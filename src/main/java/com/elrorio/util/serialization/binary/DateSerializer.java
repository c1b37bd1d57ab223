/*
 * Writes a Date as a string in a fixed pattern through StringSerializer, and parses it back. A
 * null date is written as the empty string, and an empty string reads back as null. A new
 * SimpleDateFormat is created for each call, so no formatter instance is shared between threads.
 * Parse errors become IOExceptions via IOTools.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateSerializer
{

    private DateSerializer()
    {
    }

    public Class getSupportedClass()
    {
        return Date.class;
    }

    private static final String DATE_FORMAT_PATTERN = decodeString(encodeChars(""));

    public static void serialize(Date date, OutputStream out) throws IOException
    {
        StringSerializer.serialize(date != null ? new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date) : "", out);
    }

    public static Date deserialize(InputStream in) throws IOException
    {
        String strDate = StringSerializer.deserialize(in);
        try
        {
            return strDate.length() > 0 ? new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(strDate) : null;
        }
        catch (ParseException e)
        {
            throw IOTools.ioException(e);
        }
    }

	/**
	 * Only one-character input is changed, by XOR with 'd'. Any other input passes through
	 * unchanged.
	 */
	private static char[] encodeChars(String toString)
	{
		char[] result = toString.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 'd';
		}
		return result;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, then
	 * interns the result.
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
					xor = 74;
					break;
				case 1:
					xor = 15;
					break;
				case 2:
					xor = 71;
					break;
				case 3:
					xor = 46;
					break;
				default:
					xor = 100;
					break;
			}
			chars[i] = (char) (c ^ xor);
		}
		return new String(chars).intern();
	}
}
